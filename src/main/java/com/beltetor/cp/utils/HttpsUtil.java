package com.beltetor.cp.utils;

import android.content.Context;

import com.beltetor.finger.retrofitrequest.RetrofitProvider;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS set-up for the connections that do not go through OkHttp.
 */
public class HttpsUtil {

    /**
     * HttpsURLConnection trusts the platform's certificates; a failure leaves its default.
     */
    public static void initHttpsUrlConnection(Context context) {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(RetrofitProvider.getSSLSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
