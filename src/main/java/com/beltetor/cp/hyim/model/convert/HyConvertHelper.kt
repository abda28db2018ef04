/*
 * Process-wide HyConvert that forwards every call to a replaceable delegate, which by default is
 * HyRongCloudIMConvert. getInstance creates the single instance lazily. Its proxy argument only
 * counts on the first call; later calls return the existing instance and ignore the argument.
 * resetProxy swaps the delegate for every holder of the instance, and each override just returns
 * what the current delegate returns.
 */
package com.beltetor.cp.hyim.model.convert

import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.HyTypingStatus
import com.beltetor.cp.hyim.model.message.BaseMessageContent

class HyConvertHelper : HyConvert {
    /**
     * Nullable only by declaration: both the constructor and resetProxy assign a non-null
     * converter.
     */
    private var proxy: HyConvert? = null

    private constructor(proxy: HyConvert) {
        this.proxy = proxy
    }

    fun resetProxy(proxy: HyConvert) {
        this.proxy = proxy
    }

    companion object {
        @Volatile
        private var sInstance: HyConvertHelper? = null

        @JvmStatic
        fun getInstance(proxy: HyConvert = HyRongCloudIMConvert()): HyConvertHelper {
            // The outer check skips locking once the instance exists. The inner check, made under
            // the class lock, stops two threads that both saw null from building two instances.
            if (sInstance == null) {
                synchronized(HyConvertHelper::class.java) {
                    if (sInstance == null) {
                        sInstance = HyConvertHelper(proxy)
                    }
                }
            }
            return sInstance!!
        }
    }

    override fun obtainTypingStatus(any: Any?): HyTypingStatus? {
        return proxy?.obtainTypingStatus(any)
    }

    override fun obtainMessageContent(any: Any?): BaseMessageContent? {
        return proxy?.obtainMessageContent(any)
    }

    override fun obtainError(any: Any?): HyError? {
        return proxy?.obtainError(any)
    }

    override fun obtainHyConversation(hc: HyConversation?): Any? {
        return proxy?.obtainHyConversation(hc)
    }

    override fun obtainHyConversationType(hcType: HyConversation.Type?): Any? {
        return proxy?.obtainHyConversationType(hcType)
    }

    override fun obtainConversation(any: Any?): HyConversation? {
        return proxy?.obtainConversation(any)
    }

    override fun obtainConversationType(any: Any?): HyConversation.Type? {
        return proxy?.obtainConversationType(any)
    }

    override fun obtainMessage(any: Any?): HyMessage? {
        return proxy?.obtainMessage(any)
    }

    override fun obtainMessageDirection(any: Any?): HyMessage.MessageDirection? {
        return proxy?.obtainMessageDirection(any)
    }

    override fun obtainMessageStatus(any: Any?): HyMessage.SendStatus? {
        return proxy?.obtainMessageStatus(any)
    }

    override fun obtainMessageReceiveStatus(any: Any?): HyMessage.ReceivedStatus? {
        return proxy?.obtainMessageReceiveStatus(any)
    }
}
