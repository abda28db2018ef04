/*
 * Singleton front for messaging: Kotlin class delegation forwards every HyIMClient call to one
 * HyIMRongCloud instance created with the class. The extra overloads only fill in fixed arguments,
 * and because the constructor is private, getInstance, static for Java callers, is the only way
 * in.
 */
package com.beltetor.cp.hyim.im

import android.content.Context

import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyIMType
import com.beltetor.cp.hyim.model.callback.HyNormalCallback

/**
 * 即时通讯的入口，调用转给所用平台的实现（现在只有融云）
 */
class HyIMHelper private constructor(client: HyIMClient) : HyIMClient by client {

    fun init(ctx: Context, appKey: String) = init(ctx, appKey, HyIMType.RongCloud)

    /**
     * 从最新的会话开始的整个列表
     */
    fun getConversationListByPage(type: HyConversation.Type, callback: HyNormalCallback<List<HyConversation>>) =
        getConversationListByPage(type, 0, Int.MAX_VALUE, callback)

    /**
     * 正在输入文字
     */
    fun sendTypingStatus(type: HyConversation.Type, targetId: String) = sendTypingStatus(type, targetId, "RC:TxtMsg")

    companion object {
        private val instance = HyIMHelper(HyIMRongCloud())

        @JvmStatic
        fun getInstance() = instance
    }
}
