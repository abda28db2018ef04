/*
 * Holds the WeChat and QQ app identifiers for the share module; WXEntryActivity passes WX_APP_ID
 * to the WeChat SDK.
 */
package com.beltetor.cp.hyshare;

public class Constants {

	/**
	 * 应用的APP_ID
	 * 官方地址：http://open.weixin.qq.com
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";


}
