/*
 * Starts an Alipay payment from a generic PayEntity. Only an AlipayEntity goes ahead. It is handed
 * to AlipayEntryActivity when a context exists. Otherwise the shared pay callback receives a
 * failure.
 */
package com.beltetor.cp.hypaylib.alipay

import android.content.Context

import com.beltetor.cp.hypaylib.pay.AlipayEntity
import com.beltetor.cp.hypaylib.pay.IHyPay
import com.beltetor.cp.hypaylib.pay.PayEntity
import com.beltetor.cp.hypaylib.pay.manager.InternalPayManager

/**
 * 文件描述：阿里支付
 */

class Alipay(private val ctx: Context?) : IHyPay {

    override fun pay(entity: PayEntity) {
        // Other entity types return silently, with no callback.
        if (entity !is AlipayEntity) {
            return
        }
        if (ctx != null) {
            //进入二次页面
            AlipayEntryActivity.start(ctx = ctx, entity = entity)
        } else {
            //没有上下文则无法调用支付sdk，需返回错误
            InternalPayManager.getCallback()?.onFailure("alipay pay context is null")
        }
    }
}
