/*
 * Hosts a web page opened through the "/webview/main" route with a url extra. onCreate wires the
 * toolbar, error view and page style, then initWebView sets up JavaScript, the BCH5Ctrl bridge and
 * the page client before the first load. HGWebViewHelper may divert that load away from the
 * WebView. Pause and resume are forwarded to the bridge object, and finish resets both the style
 * and the bridge. Main-frame load errors blank and hide the WebView, and onPageStarted shows it
 * again.
 */
package com.beltetor.cp.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.beltetor.cp.R;
import com.beltetor.cp.utils.HGHeaderUtil;
import com.beltetor.cp.webview.interation.HGInteration;
import com.beltetor.cp.webview.style.HGWebViewStyle;
import com.beltetor.finger.businessthinutil.DeviceBusinessUtils.DeviceBusinessUtils;
import com.beltetor.finger.businessthinutil.ProgressLoading.ProgressLoading;

import java.util.Map;

@Route(path = "/webview/main")
public class HGWebviewActivity extends Activity {

    /**
     * Filled from the "url" intent extra by the generated ARouter injector. onCreate and the error
     * view's reload action both read it.
     */
    @Autowired
    public String url;

    private WebView webView;
    private LinearLayout backLinearLayout;
    private TextView titleText;
    private LinearLayout shareLinearLayout;
    private int shareType = 0;
    private HGWebViewStyle style;
    private HGInteration interation;

    public TextView getTitleText() {
        return titleText;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hg_webview_main);
        webView = findViewById(R.id.hg_webview);
        backLinearLayout = findViewById(R.id.bar_back_ll);
        titleText = findViewById(R.id.webview_title_txt);
        shareLinearLayout = findViewById(R.id.bar_share_ll);
        // The share button starts hidden; updateShareStatus shows it once the page supplies share
        // data that parses as JSON.
        shareLinearLayout.setVisibility(View.GONE);
        // The error view lies under the page and shows when a failed load hides the WebView.
        ((ErrorLoadView) findViewById(R.id.error_load_view)).setReload(v -> webView.loadUrl(url));
        backLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // finish calls style.reset(), so the style object must exist before the activity can
        // finish.
        style = new HGWebViewStyle(url, this);
        style.load();

        // This must run before the first load so the user agent, JavaScript settings and client
        // are already in place. It also creates interation, which onResume, onPause and finish use
        // without a null check.
        initWebView();
        // When the helper has routed the URL or handed it to another app, the WebView loads
        // nothing.
        if (!HGWebViewHelper.overrideUrl(url,this)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void finish() {
        style.reset();
        // Unregisters the bridge from the notification center so it stops receiving login events.
        interation.reset();
        super.finish();
    }

    @Override
    protected void onResume() {
        interation.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        interation.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongConstant"})
    protected void initWebView() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // There is no space before "bg-hgfm-aocp/", so the token is joined directly to the system
        // user agent. It is followed by the app version name, a space and the HGHeaderUtil value.
        String userAgent = webView.getSettings().getUserAgentString() + "bg-hgfm-aocp/"
                + DeviceBusinessUtils.getVersionName() + " " + HGHeaderUtil.userAgent();
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        interation = new HGInteration(webView, this);
        // Pages reach the bridge's @JavascriptInterface methods as window.BCH5Ctrl. The same
        // object is kept in interation for lifecycle forwarding and reset.
        webView.addJavascriptInterface(interation, "BCH5Ctrl");

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView does not fetch downloads itself; the download URL is handed to the
                // system as a view intent.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new TuoWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        SensorsDataAPI.sharedInstance().showUpWebView(webView, true, true);
    }

    /**
     * Loading a blank page replaces the failed content, and hiding the WebView exposes the error
     * view beneath it. onPageStarted makes the WebView visible again when the reload from the
     * error view begins.
     */
    protected void loadError() {
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
    }

    private Map shareData;
    /**
     * Text that parses, such as {"title":"a"}, is kept in shareData and shows the button. A null
     * parse result or any exception clears shareData and hides the button.
     */
    public void updateShareStatus(String info) {
        boolean isShare;
        try {
            shareData = JSONObject.parseObject(info);
            isShare = shareData != null;
        } catch (Exception e) {
            shareData = null;
            isShare = false;
        }
        shareLinearLayout.setVisibility(isShare ?
                View.VISIBLE : View.GONE);
    }

    public class TuoWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        }

        /**
         * This older callback reports page-level failures on early platform versions, and any such
         * failure leads to the error view.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadError();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures switch to the error view, so a failing image or script does
            // not blank a page that otherwise loaded.
            if(request.isForMainFrame()){
                loadError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading a URL the helper routed or handed off.
            // http and https links return false and load in place.
            return HGWebViewHelper.overrideUrl(url, HGWebviewActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the shared loading indicator that onPageStarted showed.
            ProgressLoading.getInstance().hideProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ProgressLoading.getInstance().showLoadingProgress("");
            super.onPageStarted(view, url, favicon);
            view.setVisibility(View.VISIBLE);
        }
    }
}
