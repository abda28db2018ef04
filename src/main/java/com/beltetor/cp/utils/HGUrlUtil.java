/*
 * Splits a URL at ? into a base and a map of URL-decoded query values. params stays null when the
 * URL is null, blank or has no query.
 */
package com.beltetor.cp.utils;

import java.net.URLDecoder;
import java.util.HashMap;

class HGUrlUtil {

    public static HGUrlEntity parse(String url) {
        HGUrlEntity entity = new HGUrlEntity();
        if (url == null )
            return entity;
        String unblank = url.trim();
        if (unblank.equals(""))
            return entity;

        String[] urlArray = unblank.split("\\?");
        entity.baseUrl = urlArray[0];
        if(urlArray.length == 1)
            return entity;

        String[] paramsArray = urlArray[1].split("&");
        entity.params = new HashMap();
        for(String item:paramsArray){

            // Items without = or with an empty value are dropped; for a=b=c only b is kept,
            // because split cuts at each =.
            String[] params = item.split("=");
            if(params!=null && params.length>1){
                String parameter = params[1];
                // A value that fails to decode is left out of the map, and parsing continues with
                // the next item.
                try {
                    parameter = URLDecoder.decode(parameter, "UTF-8");
                    entity.params.put(params[0], parameter);
                } catch (Exception e) {
                }
            }
        }
        return entity;
    }
}
