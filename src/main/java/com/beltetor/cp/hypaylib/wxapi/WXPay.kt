/*
 * Starts WeChat payment through the open SDK for a WXPayEntity. It registers the entity's appid
 * and sends the converted PayReq. A failed send or a null context is reported through the shared
 * callback.
 */
package com.beltetor.cp.hypaylib.wxapi

import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.beltetor.cp.hypaylib.pay.IHyPay
import com.beltetor.cp.hypaylib.pay.PayEntity
import com.beltetor.cp.hypaylib.pay.WXPayEntity
import com.beltetor.cp.hypaylib.pay.manager.InternalPayManager

/**
 * 微信支付
 */
class WXPay(private val ctx: Context?) : IHyPay {
    override fun pay(entity: PayEntity) {
        // Any other entity type is ignored without a callback.
        if (entity !is WXPayEntity) return
        ctx?.let {
            val wxapi = WXAPIFactory.createWXAPI(it, entity.appid)
            wxapi.registerApp(entity.appid)
            val req = entity.toPayReq()
            val success = wxapi.sendReq(req)
            // A false result from sendReq is reported as an error, and execution still continues
            // to the print below.
            if (!success) {
                onError("微信支付 发起支付失败")
            }
            System.out.print("wx pay success is $success")
        } ?: let {
            onError("微信支付 context is null")
        }
    }

    /**
     * This only notifies the callback and does not clear the manager's state.
     */
    private fun onError(errorMsg: String) = InternalPayManager.getCallback()?.onFailure(errorMsg)
}
