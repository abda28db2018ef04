/*
 * Receives WeChat Pay results: onCreate and onNewIntent pass the delivered intent to the IWXAPI,
 * which calls back onResp. A successful pay response is then checked with the server through
 * BusinessPayRequest.payCallback, using the order id from HyPayManager.entity and the user id from
 * HyPayManager's info, and only a true answer counts as success. Each pay outcome is reported to
 * HyPayManager's onSuccess or onError, and the activity then finishes.
 */
package com.beltetor.cp.heyupay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beltetor.cp.hypaylib.Constants;
import com.beltetor.cp.hypaylib.pay.WXPayEntity;
import com.beltetor.cp.hypaylib.pay.business.BusinessPayRequest;
import com.beltetor.cp.hypaylib.pay.business.HyPayManager;
import com.beltetor.finger.retrofitrequest.error.TuoThrowable;
import com.beltetor.finger.retrofitrequest.request.TuoRequest;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which the activity lifecycle only calls on an
     * instance that has already been created.
     */
    private IWXAPI api;

    private static final String TAG = "WXPayEntryActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newer intent rather than the one that started
        // the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Responses to other command types are ignored, and the activity stays open for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // An ERR_OK response that is not a PayResp is still reported as a failure.
                if (resp instanceof PayResp) {
                    onBusiness();
                } else {
                    onError("微信支付失败，错误码：" + resp.errCode);
                }
            } else {
                onError("微信支付失败，错误码：" + resp.errCode);
            }
        }
    }

    private void onSuccess() {
        HyPayManager.onSuccess();
        finish();
    }

    private void onError(String message) {
        HyPayManager.onError(message);
        finish();
    }

    private void onBusiness() {
        try {
            // A failed cast or a null info here is caught below and reported through onError, so
            // no server check is sent.
            String orderId = ((WXPayEntity) (HyPayManager.entity)).getOrderId();
            Integer userId = HyPayManager.INSTANCE.getInfo().getUserId();
            BusinessPayRequest.INSTANCE.payCallback(userId, orderId, new TuoRequest.RequestResult<Boolean>() {
                @Override
                public void onResponse(Boolean data) {
                    // A null or false answer means the server did not confirm the order.
                    if (data != null && data) {
                        onSuccess();
                    } else {
                        onError("微信支付失败，服务端订单校验失败");
                    }
                }

                @Override
                public void onFailure(TuoThrowable tuoThrowable) {
                    // Uses the throwable's text when there is one, and the fixed message when it
                    // is null.
                    String msg = tuoThrowable != null ? tuoThrowable.toString() : "微信支付失败，服务端订单校验失败";
                    onError(msg);
                }
            });
        } catch (Exception e) {
            onError("微信支付失败，服务端订单校验失败异常信息" + e.toString());
        }
    }

}
