/*
 * Holds WeChat payment parameters tagged PayType.Wechat and copies them into the WeChat OpenSDK
 * PayReq through toPayReq. The appid and package fields have fixed defaults, while the other
 * fields stay null until set.
 */
package com.beltetor.cp.hypaylib.pay

import com.tencent.mm.opensdk.modelpay.PayReq

import java.io.Serializable

data class WXPayEntity(
        var partnerid: String? = null,
        var prepayid: String? = null,
        var noncestr: String? = null,
        var timestamp: String? = null,
        var sign: String? = null,
        var appid: String = "YOUR_WECHAT_APP_ID",
        var `package`: String = "Sign=WXPay",
        var orderId :String? = null
):PayEntity(PayType.Wechat),Serializable {
    /**
     * Copies each field one to one with no checks, so any null field stays null in the request.
     */
    fun toPayReq(): PayReq {
        val req = PayReq()
        req.appId = appid
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.packageValue = `package`
        req.nonceStr = noncestr
        req.timeStamp = timestamp
        req.sign = sign
        return req
    }

    companion object {
        const val WX_INFO="payOrderInfo"
        const val ORDER_ID="orderId"
    }

}
