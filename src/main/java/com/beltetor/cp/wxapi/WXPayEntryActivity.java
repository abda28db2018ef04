/*
 * Receives the WeChat Open SDK's callback for a payment and settles it with HyPayManager. A
 * successful client-side result is not final: onBusiness asks the server, through
 * BusinessPayRequest, to verify the order, and only a true answer reaches onSuccess. Every failure
 * path, whether from the SDK, the server or an exception while preparing the request, ends in
 * onError, and both outcomes finish the activity.
 */
package com.beltetor.cp.wxapi;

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
import com.beltetor.cp.hypaylib.pay.WXPayEntity;
import com.beltetor.cp.hypaylib.pay.business.BusinessPayRequest;
import com.beltetor.cp.hypaylib.pay.business.HyPayManager;
import com.beltetor.finger.retrofitrequest.error.TuoThrowable;
import com.beltetor.finger.retrofitrequest.request.TuoRequest;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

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
        setIntent(intent);
        // Keeps getIntent in step with the response being handled when the activity is reused.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Responses of any other type are ignored, and the activity is not finished for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK){
                if (resp instanceof PayResp) {
                    //微信支付成功,请求服务端校验
                    onBusiness();
                } else {
                    //微信支付失败
                    onError("微信支付失败，错误码：" + resp.errCode);
                }
            } else {
                //微信支付失败
                onError("微信支付失败，错误码：" + resp.errCode);
            }
        }
    }

    private void onSuccess() {
        HyPayManager.onSuccess();
        finish();
    }

    private void onError(String error) {
        //支付失败回调
        HyPayManager.onError(error);
        finish();
    }

    private void onBusiness() {

        try {
            // Assumes the pending payment entity is a WXPayEntity; a different type or a null
            // entity throws, and the catch below reports it as a verification failure.
            String orderId = ((WXPayEntity)HyPayManager.entity).getOrderId();
            Integer userId = HyPayManager.INSTANCE.getInfo().getUserId();
            BusinessPayRequest.INSTANCE.payCallback(userId, orderId, new TuoRequest.RequestResult<Boolean>() {
                @Override
                public void onResponse(Boolean aBoolean) {
                    // A null answer counts as failure, and checking it first keeps the unboxing
                    // comparison from throwing.
                    if (aBoolean != null && aBoolean == true) {
                        onSuccess();
                    } else {
                        onError("微信支付失败，服务端订单校验失败");
                    }
                }

                @Override
                public void onFailure(TuoThrowable error) {
                    String msg = "微信支付失败，服务端订单校验失败";
                    if (error != null) {
                        // The error's own text replaces the default message when an error object
                        // is given.
                        msg = error.toString();
                    }
                    onError(msg);
                }
            });
        } catch (Exception e) {
            onError("微信支付失败，服务端订单校验失败异常信息" + e.toString());
        }
    }
}
