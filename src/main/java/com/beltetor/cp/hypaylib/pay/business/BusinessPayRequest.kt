/*
 * Sends three POST requests to v1.0 pay paths through TuoRequest and hands each result to the
 * given callback. Two of them post userId and itemId to the Alipay or WeChat path and parse the
 * body as a String. The third posts orderId and userId to the verify path and parses the body as a
 * Boolean. Each call builds a fresh TuoRequest, so the calls share no state.
 */
package com.beltetor.cp.hypaylib.pay.business

import com.beltetor.finger.retrofitrequest.request.TuoRequest

object BusinessPayRequest {
    fun alipay(userId: Int? = 48, itemId: Int? = 1, callback: TuoRequest.RequestResult<String>) {
        // The cast widens the map to Map<Any, Any> for setBody. A null userId or itemId is still
        // put into the map despite that non-null type.
        @Suppress("UNCHECKED_CAST") val map = mapOf("userId" to userId, "itemId" to itemId

        ) as Map<Any, Any>

        TuoRequest().setBody(map).setHeader(null).setMethod(TuoRequest.TuoRequestMethod.POST)
            .setVersion("v1.0").setPathExtension("/pay/aLiPay").setRequestResult(callback)
            .sendRequest(String::class.java)
    }

    fun wxPay(userId: Int? = 48, itemId: Int? = 1, callback: TuoRequest.RequestResult<String>) {
        @Suppress("UNCHECKED_CAST") val map = mapOf("userId" to userId, "itemId" to itemId

        ) as Map<Any, Any>

        TuoRequest().setBody(map).setHeader(null).setMethod(TuoRequest.TuoRequestMethod.POST)
            .setVersion("v1.0").setPathExtension("/pay/weChatPay").setRequestResult(callback)
            .sendRequest(String::class.java)
    }

    fun payCallback(userId: Int? = 48, orderId: String, callback: TuoRequest.RequestResult<Boolean>) {
        @Suppress("UNCHECKED_CAST") val map = mapOf(
                "orderId" to orderId,
                "userId" to userId


        ) as Map<Any, Any>

        TuoRequest().setBody(map).setHeader(null).setMethod(TuoRequest.TuoRequestMethod.POST)
            .setVersion("v1.0").setPathExtension("/pay/orderVerify").setRequestResult(callback)
            .sendRequest(Boolean::class.java)
    }

}
