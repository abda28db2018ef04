/*
 * Sends WebView navigation through the Alipay SDK's H5 payment interceptor. Links that do not
 * start with http are swallowed. Payment URLs are handed to PayTask, and any other URL is loaded
 * in the same WebView. When the SDK reports a result that has a return URL, that URL is loaded
 * back into the WebView on the UI thread.
 */
package com.beltetor.cp.hypaylib.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

public class MyWebViewClient extends WebViewClient {
    private Activity act;
    /**
     * @param act 传入调用页面的Activity实例
     */
    public MyWebViewClient(Activity act) {
        this.act = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // 非 http(s) 链接不加载
        if (!(url.startsWith("http") || url.startsWith("https"))) {
            return true;
        }

        // Without an Activity no PayTask can be built, so the URL is loaded directly with no
        // payment check.
        if (act == null) {
            view.loadUrl(url);
            return true;
        }

        PayTask task = new PayTask(act);
        boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String url = result.getReturnUrl();
                if (!TextUtils.isEmpty(url)) {
                    // WebView calls are made on the UI thread, so the return-URL load is posted
                    // through the Activity.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 加载支付完成后的返回地址
                            view.loadUrl(url);
                        }
                    });
                }
            }
        });
        //如果已经拦截到支付请求的连接,那么由支付宝处理,不再执行当前的loadUrl请求
        if (!isIntercepted) {
            view.loadUrl(url);
        }
        // Returns true in every branch, so the WebView never loads on its own; each load goes
        // through view.loadUrl here or in the callback.
        return true;
    }

}
