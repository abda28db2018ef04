/*
 * Contract that a messaging backend implements for the chat module: set-up and connection,
 * conversations and drafts, unread counts, sending text, image and voice messages, history and
 * deletion. Most operations return nothing and hand their result to a callback argument; init,
 * disconnect, logout and sendTypingStatus take none. HyIMHelper forwards every call to one
 * implementation.
 */
package com.beltetor.cp.hyim.im

import android.content.Context

import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyIMType
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.callback.HyMediaMessageSendListener
import com.beltetor.cp.hyim.model.callback.HyMessageReceiveListener
import com.beltetor.cp.hyim.model.callback.HyMessageSendListener
import com.beltetor.cp.hyim.model.callback.HyNormalCallback
import com.beltetor.cp.hyim.model.callback.HyTypingStatusListener

/**
 * 即时通讯平台的统一接口，每个平台实现一次
 */
interface HyIMClient {
    /**
     * type selects the backend; HyIMHelper's two-argument init passes RongCloud.
     */
    fun init(ctx: Context, appKey: String, type: HyIMType)

    fun connect(token: String, callback: HyNormalCallback<String>)

    fun setConnectionStatusListener(callback: HyNormalCallback<String>)

    fun setOnReceiveMessageListener(callback: HyMessageReceiveListener)

    fun disconnect()

    fun logout()

    /**
     * HyIMHelper passes 0 and Int.MAX_VALUE to ask for the whole list at once.
     */
    fun getConversationListByPage(type: HyConversation.Type, timestamp: Long, count: Int, callback: HyNormalCallback<List<HyConversation>>)

    fun removeConversation(type: HyConversation.Type, targetId: String, callback: HyNormalCallback<Boolean>)

    fun getConversation(type: HyConversation.Type, targetId: String, callback: HyNormalCallback<HyConversation>)

    fun getTextMessageDraft(type: HyConversation.Type, targetId: String, callback: HyNormalCallback<String>)

    fun saveTextMessageDraft(type: HyConversation.Type, targetId: String, draft: String, callback: HyNormalCallback<Boolean>)

    fun clearTextMessageDraft(type: HyConversation.Type, targetId: String, callback: HyNormalCallback<Boolean>)

    fun getTotalUnreadCount(callback: HyNormalCallback<Int>)

    fun getUnreadCount(type: HyConversation.Type, targetId: String, callback: HyNormalCallback<Int>)

    fun clearMessagesUnreadStatus(type: HyConversation.Type, targetId: String, timestamp: Long, callback: HyNormalCallback<Boolean>)

    /**
     * content is the body; extraInfo, pushContent and pushData are nullable and may be left out.
     */
    fun sendMessage(type: HyConversation.Type, targetId: String, content: String, extraInfo: String?, pushContent: String?, pushData: String?, callback: HyMessageSendListener<HyMessage>)

    /**
     * Image and voice sends take a file path and a media listener instead of the plain send
     * listener, and voice also carries a duration.
     */
    fun sendImageMessage(type: HyConversation.Type, targetId: String, path: String, extraInfo: String?, pushContent: String?, pushData: String?, callback: HyMediaMessageSendListener<HyMessage>)

    fun sendVoiceMessage(type: HyConversation.Type, targetId: String, path: String, duration: Int, extraInfo: String?, pushContent: String?, pushData: String?, callback: HyMediaMessageSendListener<HyMessage>)

    /**
     * This call pages by a message id, the one below by a time value; both take a count.
     */
    fun getHistoryMessages(type: HyConversation.Type, targetId: String, lastMessageId: Int, count: Int, callback: HyNormalCallback<List<HyMessage>>)

    fun getRemoteHistoryMessages(type: HyConversation.Type, targetId: String, dateTime: Long, count: Int, callback: HyNormalCallback<List<HyMessage>>)

    /**
     * HyIMHelper's overload fills typingContentType with the text message type.
     */
    fun sendTypingStatus(type: HyConversation.Type, targetId: String, typingContentType: String)

    fun setTypingStatusListener(callback: HyTypingStatusListener)

    fun setMessageExtra(msgId: Int, value: String, callback: HyNormalCallback<Boolean>)

    /**
     * Message ids are Ints here and in setMessageExtra; several are deleted with one callback.
     */
    fun deleteMessages(msgId: IntArray, callback: HyNormalCallback<Boolean>)

    fun deleteConversationMessages(type: HyConversation.Type, targetId: String, callback: HyNormalCallback<Boolean>)
}
