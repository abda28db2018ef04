/*
 * Holds app identifiers for the payment library as compile-time string constants.
 */
package com.beltetor.cp.hypaylib;

public class Constants {
    public static final String ALI_APP_ID = "";

    // 微信 appid
    public static final String WX_APP_ID = ("YOUR_WX_APP_ID");


}
