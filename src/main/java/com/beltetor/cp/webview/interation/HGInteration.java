/*
 * Bridge object exposed to page JavaScript as BCH5Ctrl, holding the WebView and activity only
 * through weak references. Page calls pass JSON text, which jsonToMap turns into string-valued
 * maps for cache storage, routing and login; results go back as strings. The object registers with
 * the notification center on creation and unregisters in reset. After login records a callback
 * name, a "userLoginSuccess" event calls that page function once. The activity forwards pause and
 * resume through onPause and onResume.
 */
package com.beltetor.cp.webview.interation;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylarel.ttrouter.TRouter;
import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter;
import com.cylarel.tuoglobalnotificationcenter.eventMode.TTuoEventMode;
import com.beltetor.cp.utils.HGAuthorization;
import com.beltetor.cp.utils.HGHeaderUtil;
import com.beltetor.cp.webview.HGWebviewActivity;
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager;
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;
import com.beltetor.finger.businessthinutil.AppStoreManager.AppStoreManager;
import com.beltetor.finger.thinutil.DeviceUtils.DeviceUtils;
import com.beltetor.finger.thinutil.FPACache.FPACache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGInteration implements TTuoEventMode {

    private WeakReference<WebView> mWebView;
    private WeakReference<HGWebviewActivity> mContext;
    /**
     * Name of the page function that login records. It is cleared after being invoked once, and a
     * later login call overwrites it.
     */
    private String loginCallback;

    public HGInteration(WebView webView, HGWebviewActivity context) {
        mWebView = new WeakReference<>(webView);
        mContext = new WeakReference<>(context);
        TuoNotificationCenter.registerMode(this);
    }

    public void onPause() {
        if (mWebView != null && mWebView.get() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Asks the page to run its own pagePause() before the WebView pauses, ignoring the
                // result. evaluateJavascript exists only from API 19.
                mWebView.get().evaluateJavascript("javascript:" + "pagePause()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
            if (mWebView.get() != null) {
                mWebView.get().onPause();
            }
        }
    }

    public void onResume() {
        if (mWebView != null && mWebView.get() != null) {
            mWebView.get().onResume();
        }
    }

    @JavascriptInterface
    public void updateTitle(final String title) {
        // Bridge methods run on a WebView background thread, so the title change is posted to the
        // UI thread. A null title becomes empty text.
        mContext.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView titleText = mContext.get().getTitleText();
                titleText.setText(title == null ? "" : title);
            }
        });
    }

    @JavascriptInterface
    public void store(String arg) {
        // Expects input like {"key":"a","value":"b"}. Numbers and booleans arrive as text, so
        // {"key":"n","value":5} stores "5". A missing key or value stores nothing.
        Map<String, Object> mapString = jsonToMap(arg);
        String key = (String) mapString.get("key");
        String value = (String) mapString.get("value");
        if (key == null || value == null) {
            return;
        }
        FPACache.get(mContext.get()).put(key, value);
    }

    @JavascriptInterface
    public String header() {
        return HGHeaderUtil.headerJson();
    }

    public void reset() {
        TuoNotificationCenter.removeMode(this);
    }

    /**
     * Recursively converts JSON text into a map. Array items are keyed by index ("0", "1", and so
     * on), nested arrays and objects become nested maps, and scalars become strings. For example,
     * [1,{"a":2}] gives {"0":"1","1":{"a":"2"}}, and a JSON null becomes the text "null". Text not
     * starting with "[" or "{" gives an empty map. Malformed JSON returns whatever entries were
     * added before the parse failed.
     */
    Map<String, Object> jsonToMap(String json) {
        json = json.trim();
        Map<String, Object> data = new HashMap<>();
        try {
            if (json.startsWith("[")) {
                JSONArray json_array = new JSONArray(json);
                for (int i = 0; i < json_array.length(); i++) {
                    Object value = json_array.get(i);

                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        data.put(i + "", jsonToMap(value.toString().trim()));
                    } else {
                        data.put(i + "", json_array.getString(i));
                    }
                }
            } else if (json.startsWith("{")) {
                JSONObject json_data = new JSONObject(json);
                Iterator<?> json_keys = json_data.keys();
                while (json_keys.hasNext()) {
                    String key = (String) json_keys.next();
                    Object value = json_data.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        data.put(key, jsonToMap(value.toString().trim()));
                    } else {
                        data.put(key, value.toString().trim());
                    }
                }
            }
            return data;
        } catch (JSONException ex) {
            return data;
        }
    }

    @JavascriptInterface
    public String getStore(String arg) {
        // A missing key returns null to the page; otherwise the page gets whatever string the
        // cache holds for that key.
        String key = (String) jsonToMap(arg).get("key");
        if (key == null) {
            return null;
        }
        return FPACache.get(mContext.get()).getAsString(key);
    }

    @JavascriptInterface
    public void closePage() {
        try {
            // If the activity has already been collected, get() yields null. The resulting
            // exception is caught and printed instead of reaching the page.
            mContext.get().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void openPage(String arg) {
        String url = (String) jsonToMap(arg).get("url");
        if (url == null) {
            return;
        }
        TRouter.navigation(url);
    }

    @JavascriptInterface
    public String getUserId() {
        return String.valueOf(AccountManager.getInstance().getUserId());
    }

    @JavascriptInterface
    public String getDid() {
        String did = DeviceUtils.getDeviceId(AppHolder.getApplication());
        return did == null ? "" : did;
    }

    @JavascriptInterface
    public void openGooglePlay() {
        AppStoreManager.launchAppDetail("com.cylarel.HGfm", "com.android.vending");
    }

    @JavascriptInterface
    public void login(String arg) {
        Map<String, Object> mapString = jsonToMap(arg);
        if (mapString.get("callback") == null) {
            return;
        }
        loginCallback = (String)mapString.get("callback");
        TRouter.navigation("bc://hg/login/welcome?pageType=1");
    }

    @JavascriptInterface
    public String authorization() {
        return HGAuthorization.authorization();
    }

    @Override
    public void onEvent(String eventName, Map<String, Object> params, int position) {
        // On a successful login this calls the recorded page function with no arguments, for
        // example onLogin(). Below API 19 nothing is called, but the name is still cleared.
        if (eventName.equals("userLoginSuccess")) {
            if (loginCallback == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.get().evaluateJavascript("javascript:" + loginCallback + "()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
            loginCallback = null;
        }
    }

    @Override
    public String[] onEventName() {
        // The only event this object registers for, matching the check in onEvent.
        return new String[]{"userLoginSuccess"};
    }
}
