/*
 * Reads an integer bitmask from the style query parameter of the page URL and adjusts the hosting
 * activity's layout from it; only the HIDE_NAVIGATION bit is acted on. load must run before reset,
 * which drops the activity reference.
 */
package com.beltetor.cp.webview.style;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beltetor.cp.R;
import com.beltetor.cp.webview.HGWebviewActivity;

public class HGWebViewStyle {
    /**
     * Bit 0 of the mask: style=3 sets it (3 & 1 = 1), style=2 does not.
     */
    public static final int HIDE_NAVIGATION = 1 << 0;
    private HGWebviewActivity webviewActivity;
    private String url;
    private int style;

    public HGWebViewStyle(String url, HGWebviewActivity webviewActivity) {
        this.url = url;
        this.webviewActivity = webviewActivity;
    }

    public void load() {

        if (!applyStyle()) {
            return;
        }

        boolean hideNavigation = ((style & HIDE_NAVIGATION) > 0);

        RelativeLayout mNavigationRl = webviewActivity.findViewById(R.id.webview_nav_rl);

        if (hideNavigation) {
            mNavigationRl.setVisibility(View.GONE);
            WebView webView = webviewActivity.getWebView();
            // The cast requires the WebView's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(layoutParams);
        }
    }

    private boolean applyStyle() {
        try {
            // A missing parameter, or a non-numeric one whose NumberFormatException is caught
            // here, yields false, so load changes nothing.
            String styleStr = Uri.parse(url).getQueryParameter("style");
            if (styleStr != null) {
                style = Integer.parseInt(styleStr);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public void reset() {
        webviewActivity = null;
    }
}
