/*
 * Starts a payment and ends it. pay checks the request, stores it in info and gives the callback
 * to InternalPayManager. It then branches on payType to alipay or wxPay. Each of those asks
 * BusinessPayRequest for an order, builds a channel entity from the reply and passes it to
 * InternalPayManager.pay. onSuccess and onError are the exits: each reports through the stored
 * callback and then clears info, entity and that callback. So pay has to come first for either of
 * them to reach a caller.
 */
package com.beltetor.cp.hypaylib.pay.business

import com.alibaba.fastjson.JSON
import com.beltetor.cp.hypaylib.pay.AlipayEntity
import com.beltetor.cp.hypaylib.pay.IHyPayCallback
import com.beltetor.cp.hypaylib.pay.PayEntity
import com.beltetor.cp.hypaylib.pay.PayType
import com.beltetor.cp.hypaylib.pay.WXPayEntity
import com.beltetor.cp.hypaylib.pay.manager.InternalPayManager
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest
import org.json.JSONObject

/**
 * 支付入口
 *
 * pay 方法,包含 业务服务生成订单和渠道调起
 *
 */
object HyPayManager {

    @JvmField
    var entity: PayEntity? = null

    /**
     * Holds the request of the payment in progress. It is read by alipay and wxPay and kept until
     * onSuccess or onError.
     */
    private var info: HyPayInfo? = null
    fun getInfo(): HyPayInfo? = info

    fun pay(info: HyPayInfo?, callback: IHyPayCallback?) {
        // A null request fails at once through the given callback, and nothing is stored.
        if (info == null) {
            callback?.onFailure("支付请求信息【HyPayInfo】不能为空")
            return
        }
        this.info = info
        // The callback is stored before the channel branch runs, so onSuccess, onError and the
        // channel classes can all reach it later.
        InternalPayManager.setCallback(callback)
        when (info.payType) {
            PayType.Alipay -> alipay()
            PayType.Wechat -> wxPay()
            else -> {
                callback?.onFailure("支付请求信息【PayType】为空或者未知")
            }
        }
    }

    /**
     * 支付宝支付
     */
    private fun alipay() {
        // If release has already cleared info, this returns without reporting anything.
        val info = getInfo() ?: return
        BusinessPayRequest.alipay(
                userId = info.userId,
                itemId = info.itemId,
                callback = object : TuoRequest.RequestResult<String> {
                    override fun onFailure(error: TuoThrowable?) {
                        onError("$error")
                    }

                    override fun onResponse(result: String?) {
                        AlipayEntity().run {
                            // The reply body is used unchanged as the order string.
                            orderInfo = result
                            entity = this
                            InternalPayManager.pay(this)
                        }
                    }
                })
    }

    /**
     * 微信支付
     */
    private fun wxPay() {
        val info = getInfo() ?: return
        BusinessPayRequest.wxPay(
                userId = info.userId,
                itemId = info.itemId,
                callback = object : TuoRequest.RequestResult<String> {
                    override fun onFailure(error: TuoThrowable?) {
                        onError("$error")
                    }

                    override fun onResponse(result: String?) {
                        try {
                            // The reply must be a JSON object. It holds an order id and a nested
                            // string with the WeChat fields. A missing key becomes "", and any
                            // parse error falls to the catch below and is reported through
                            // onError.
                            val obj = JSONObject(result)
                            val orderId = obj.optString(WXPayEntity.ORDER_ID, "")
                            val payOrderInfo = obj.optString(WXPayEntity.WX_INFO, "")
                            JSON.parseObject(payOrderInfo, WXPayEntity::class.java).run {
                                this.orderId = orderId
                                entity = this
                                InternalPayManager.pay(this)
                            }
                        } catch (e: Exception) {
                            onError("$e")
                        }
                    }
                })
    }


    /**
     * 支付成功回调
     */
    @JvmStatic
    fun onSuccess() {
        // The callback is read before release, because release clears it.
        val callback = InternalPayManager.getCallback()
        callback?.onSuccess()
        release()
    }


    /**
     * 支付失败回调
     */
    @JvmStatic
    fun onError(errorMsg: String?) {
        // errorMsg may be null; it is passed on unchanged.
        val callback = InternalPayManager.getCallback()
        callback?.onFailure(errorMsg)
        release()
    }


    /**
     * 释放当前持有引用
     */
    private fun release() {
        this.info = null
        this.entity = null
        InternalPayManager.release()
    }
}
