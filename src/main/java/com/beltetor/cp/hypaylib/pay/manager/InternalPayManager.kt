/*
 * Keeps the one callback that is shared by a payment session. It also picks the channel
 * implementation from the entity's runtime type. The getters for ctx and act are read again at
 * each pay.
 */
package com.beltetor.cp.hypaylib.pay.manager

import android.app.Activity
import com.beltetor.cp.hypaylib.alipay.Alipay
import com.beltetor.cp.hypaylib.pay.AlipayEntity
import com.beltetor.cp.hypaylib.pay.IHyPay
import com.beltetor.cp.hypaylib.pay.IHyPayCallback
import com.beltetor.cp.hypaylib.pay.PayEntity
import com.beltetor.cp.hypaylib.pay.WXPayEntity
import com.beltetor.cp.hypaylib.wxapi.WXPay
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder

/**
 * 内部支付管理类,用于管理支付相关组件
 */
object InternalPayManager : IHyPay {
    private var callback: IHyPayCallback? = null
    fun getCallback(): IHyPayCallback? = callback
    fun setCallback(callback: IHyPayCallback?) {
        this.callback = callback
    }

    override fun pay(entity: PayEntity) {
        // Any other entity type gives null here, so nothing runs and no callback fires.
        getPay(entity)?.pay(entity)
    }

    private fun getPay(entity: PayEntity?): IHyPay? {
        return when (entity) {
            is AlipayEntity -> Alipay(ctx)
            is WXPayEntity -> WXPay(act)
            else -> null
        }
    }

    fun release() {
        callback = null
    }

    /**
     * Both getters are evaluated on each access, which gives the current application and top
     * activity.
     */
    private val ctx get() = AppHolder.getApplication()
    private val act: Activity? get() = AppHolder.getTopActivity()
}
