/*
 * Router degrade hook. It rewrites a URL whose query has pageType=1 into a flutter route that
 * carries the original host, path and parameters. Other URLs pass through unchanged.
 */
package com.beltetor.cp.utils;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.cylarel.ttrouter.service.ITRouterDegradeService;

public class HGDegradeService implements ITRouterDegradeService {
    @Override
    public String degradeUrl(String url) {


        HGUrlEntity hgUrlEntity = HGUrlUtil.parse(url);
        if (hgUrlEntity.params==null)
            return  url;

        String pageType = (String) hgUrlEntity.params.get("pageType");

        // pageType=1 时降级到 flutter 页面
        if (pageType != null && pageType.equals("1")) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost() + uri.getPath();
            String scheme = uri.getScheme() + "://hu/flutter/basic?pageName=";
            url = scheme + host;
            return url + "&params=" + Uri.encode(JSON.toJSONString(hgUrlEntity.params));
        }
        return url;
    }
}
