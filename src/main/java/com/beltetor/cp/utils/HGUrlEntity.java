/*
 * Holder filled by HGUrlUtil.parse with the URL before ? and its decoded query map.
 */
package com.beltetor.cp.utils;

import java.util.Map;

class HGUrlEntity {
    public Map params;
    public String baseUrl;
}
