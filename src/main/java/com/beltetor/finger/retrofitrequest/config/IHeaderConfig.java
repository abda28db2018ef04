/*
 * Callback that returns custom header names and values for a given OkHttp request.
 */
package com.beltetor.finger.retrofitrequest.config;

import java.util.Map;

import okhttp3.Request;

/**
 * 供外部配置header的回调
 */

public interface IHeaderConfig {
    Map<String,String> customHeader(Request request);
}
