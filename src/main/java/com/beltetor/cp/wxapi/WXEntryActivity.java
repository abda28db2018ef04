/*
 * Receives the WeChat Open SDK's callback for a share request and forwards the outcome to
 * HyShareManager. The SDK delivers the response through the launching intent, which handleIntent
 * parses and dispatches to onResp. That method turns the error code into a message, reports
 * success or failure, and finishes the activity either way.
 */
package com.beltetor.cp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beltetor.cp.hyshare.share.manager.HyShareManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response now being handled
        // when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        String result = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消分享";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享被拒绝";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            // Sent failures and any code not listed above share the generic failure message.
            default:
                result = "发送失败";
        }
        // Only ERR_OK counts as success; every other code, cancellation included, goes to onError
        // with the message chosen above.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            onSuccess();
        } else {
            onError(result);
        }
    }

    private void onSuccess() {
        HyShareManager.onSuccess();
        finish();
    }

    private void onError(String error) {
        HyShareManager.onError(error);
        finish();
    }
}
