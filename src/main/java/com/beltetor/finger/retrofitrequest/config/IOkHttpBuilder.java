/*
 * Supplies the settings that RetrofitProvider.initRetrofit reads: base URL, timeouts in seconds,
 * cache directory and size in megabytes, header config and extra interceptors. It also supplies a
 * response handler.
 */
package com.beltetor.finger.retrofitrequest.config;

import okhttp3.OkHttpClient;

/**
 * 提供网络通信HTTP参数的配置，包括host、header、cache、response、interceptor等多个方面的通用配置
 *
 */

public interface IOkHttpBuilder{
    void addInterceptors(OkHttpClient.Builder builder);
    String host();
    int connectTimeOut();
    int readTimeOut();
    int writeTimeOut();
    String cachePath();
    int cacheSize();
    IHeaderConfig headConfig();
    IResponseConfig responseHandle();
}
