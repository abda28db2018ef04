/*
 * Rebuilds each outgoing request with the header map that the config computes from that same
 * request, then hands the new request down the chain; a null config leaves the request as it came.
 */
package com.beltetor.finger.retrofitrequest.interceptor;

import com.beltetor.finger.retrofitrequest.config.IHeaderConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the headers that the header config gives for each request.
 */
public class TuoRequestHeaderInterceptor implements Interceptor {

    private final IHeaderConfig headerConfig;

    public TuoRequestHeaderInterceptor(IHeaderConfig headerConfig) {
        this.headerConfig = headerConfig;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (headerConfig != null) {
            for (Map.Entry<String, String> header : headerConfig.customHeader(request).entrySet()) {
                // header() replaces any header of the same name instead of adding a second one.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
