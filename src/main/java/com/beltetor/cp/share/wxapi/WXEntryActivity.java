/*
 * Receives WeChat SDK callbacks for share requests. The intent that launches or relaunches this
 * activity goes to IWXAPI.handleIntent, which calls back onReq or onResp. onResp maps the response
 * code to a message and reports success or error to HyShareManager. The activity then finishes.
 */
package com.beltetor.cp.share.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beltetor.cp.hyshare.Constants;
import com.beltetor.cp.hyshare.share.manager.HyShareManager;

/**
 * 说明: 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent depends on it already being created.
     */
    private IWXAPI api;
    private static final String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        String showStr;
        // Only ERR_OK counts as success. User cancel, auth denied and send failure each get their
        // own message, and any unknown code shares the send-failure text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showStr = "取消分享";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                showStr = "分享被拒绝";
                break;
            case BaseResp.ErrCode.ERR_OK:
                showStr = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            default:
                showStr = "发送失败";
                break;

        }
        // Both outcomes notify HyShareManager and then finish, so this activity never stays open
        // after a response.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            onSuccess();
        }else{
            onError(showStr);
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
