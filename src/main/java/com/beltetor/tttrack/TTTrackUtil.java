/*
 * Static facade over the Sensors Data analytics SDK. start must run once, with the application and
 * a config URL, before any other method, because every other method goes through
 * SensorsDataAPI.sharedInstance(). Events, installs and page views are sent with JSON properties,
 * while login and logout switch the tracked user identity.
 */
package com.beltetor.tttrack;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * 埋点工具类
 */
public class TTTrackUtil {

    public static String CURRENTPAGE = "current_page";// 当前页面

    public static void start(Application context, String configUrl, boolean isDebugMode) {
        SAConfigOptions options = new SAConfigOptions(configUrl);
        // Crash tracking is always on, and SDK logging is turned on only when isDebugMode is true.
        options.setAutoTrackEventType(15)
                .enableLog(isDebugMode)
                .enableTrackAppCrash();

        SensorsDataAPI.startWithConfigOptions(context, options);
    }

    public static void trackInstall(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().trackInstallation(eventName, properties);
    }

    public static void trackPage(JSONObject properties) {
        // Page views go under the fixed event name "Page_View", so callers supply only the
        // properties.
        SensorsDataAPI.sharedInstance().track("Page_View", properties);
    }

    public static void track(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    public static void showUpWebView(WebView webView) {
        // This is true only on API level 16 or lower.
        boolean isSupportJellyBean = Build.VERSION.SDK_INT <= 16;
        SensorsDataAPI.sharedInstance().showUpWebView(webView, isSupportJellyBean, true);
    }

    public static String getAnonymousId() {
        return SensorsDataAPI.sharedInstance().getAnonymousId();
    }

    public static void login(String userId) {
        SensorsDataAPI.sharedInstance().login(userId);
    }

    public static void logout() {
        SensorsDataAPI.sharedInstance().logout();
    }
}
