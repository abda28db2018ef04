package com.beltetor.cp.hyim.im

import android.content.Context
import android.net.Uri

import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyIMType
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.callback.HyMediaMessageSendListener
import com.beltetor.cp.hyim.model.callback.HyMessageReceiveListener
import com.beltetor.cp.hyim.model.callback.HyMessageSendListener
import com.beltetor.cp.hyim.model.callback.HyNormalCallback
import com.beltetor.cp.hyim.model.callback.HyTypingStatusListener
import com.beltetor.cp.hyim.model.convert.HyConvertHelper
import com.beltetor.cp.hyim.model.message.HyCustomMessage

import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.typingmessage.TypingStatus
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.push.RongPushClient
import io.rong.push.pushconfig.PushConfig

/**
 * This class adapts HyIMClient onto the RongCloud SDK. Every SDK callback is forwarded one to one,
 * with conversation types, messages and errors translated through HyConvertHelper in both
 * directions.
 */
class HyIMRongCloud : HyIMClient {

    companion object {
        const val DEBUG_KEY = "YOUR_DEBUG_APP_KEY"
    }

    override fun init(ctx: Context, appKey: String, type: HyIMType) {
        // The push config is set ahead of init so it is already in place when the client starts.
        RongPushClient.setPushConfig(
            PushConfig.Builder()
                .build()
        )
        RongIMClient.init(ctx, appKey)
        // Registration follows init so that received HyCustomMessage payloads can be parsed into
        // that class.
        RongIMClient.registerMessageType(HyCustomMessage::class.java)
    }

    override fun connect(token: String, callback: HyNormalCallback<String>) {
        RongIMClient.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                callback.onSuccess(userId)
            }

            override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {
                // A null code yields a HyError whose value and name are both null.
                callback.onError(HyError(errorCode?.value, errorCode?.name))
            }

            // The database status is ignored, so the caller only ever sees the success or error
            // outcome of the connect.
            override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {
            }

        })
    }

    override fun setConnectionStatusListener(callback: HyNormalCallback<String>) {
        RongIMClient.setConnectionStatusListener(object : RongIMClient.ConnectionStatusListener {
            override fun onChanged(status: RongIMClient.ConnectionStatusListener.ConnectionStatus) {
                // Every status change, not only a failure, reaches the caller through onError. The
                // HyError carries the status value and message, so callers must read the code to
                // tell a live connection from a lost one.
                callback.onError(HyError(status.value, status.message))
            }

        })
    }

    override fun setOnReceiveMessageListener(callback: HyMessageReceiveListener) {
        RongIMClient.setOnReceiveMessageListener(object : RongIMClient.OnReceiveMessageWrapperListener() {
            override fun onReceived(msg: Message, left: Int, hasPkg: Boolean, offline: Boolean): Boolean {
                return callback.onReceived(msg.convertMessage(), left, hasPkg, offline)
            }

        })
    }

    override fun disconnect() {
        RongIMClient.getInstance().disconnect()
    }

    override fun logout() {
        RongIMClient.getInstance().logout()
    }

    override fun getConversationListByPage(
        type: HyConversation.Type,
        timestamp: Long,
        count: Int,
        callback: HyNormalCallback<List<HyConversation>>
    ) {
        RongIMClient.getInstance().getConversationListByPage(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(data: List<Conversation>?) {
                // A null list from the SDK is forwarded as a null success rather than an empty
                // list, so callers must handle both.
                data?.let {
                    callback.onSuccess(it.mapNotNull { it.convertConversation() })
                } ?: let {
                    callback.onSuccess(null)
                }
            }

            override fun onError(e: RongIMClient.ErrorCode?) {
                callback.onError(e.convertError())
            }

        }, timestamp, count, type.convertType())
    }

    override fun removeConversation(
        type: HyConversation.Type,
        targetId: String,
        callback: HyNormalCallback<Boolean>
    ) {
        RongIMClient.getInstance().removeConversation(type.convertType(), targetId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                callback.onError(errorCode.convertError())
            }

        })
    }

    override fun getConversation(
        type: HyConversation.Type,
        targetId: String,
        callback: HyNormalCallback<HyConversation>
    ) {
        RongIMClient.getInstance().getConversation(type.convertType(), targetId, object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(result: Conversation?) {
                // A missing conversation is not an error here: the null goes to the converter and
                // its result is reported as success.
                callback.onSuccess(result.convertConversation())
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                callback.onError(errorCode.convertError())
            }

        })
    }

    override fun getTextMessageDraft(
        type: HyConversation.Type,
        targetId: String,
        callback: HyNormalCallback<String>
    ) {
        RongIMClient.getInstance().getTextMessageDraft(type.convertType(), targetId, object : RongIMClient.ResultCallback<String>() {
            override fun onSuccess(result: String) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback.onError(errorCode.convertError())
            }

        })
    }

    override fun saveTextMessageDraft(
        type: HyConversation.Type,
        targetId: String,
        draft: String,
        callback: HyNormalCallback<Boolean>
    ) {
        RongIMClient.getInstance().saveTextMessageDraft(type.convertType(), targetId, draft, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                callback.onError(errorCode.convertError())
            }

        })
    }

    override fun clearTextMessageDraft(
        type: HyConversation.Type,
        targetId: String,
        callback: HyNormalCallback<Boolean>
    ) {
        RongIMClient.getInstance().clearTextMessageDraft(type.convertType(), targetId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback.onError(errorCode.convertError())
            }

        })
    }

    override fun getTotalUnreadCount(callback: HyNormalCallback<Int>) {
        RongIMClient.getInstance().getTotalUnreadCount(object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(result: Int?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback.onError(errorCode.convertError())
            }

        })
    }

    override fun getUnreadCount(
        type: HyConversation.Type,
        targetId: String,
        callback: HyNormalCallback<Int>
    ) {
        RongIMClient.getInstance().getUnreadCount(type.convertType(), targetId, object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(result: Int?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback.onError(errorCode.convertError())
            }

        })
    }

    /**
     * The timestamp bounds which messages are marked read, and success is always reported as true.
     */
    override fun clearMessagesUnreadStatus(
        type: HyConversation.Type,
        targetId: String,
        timestamp: Long,
        callback: HyNormalCallback<Boolean>
    ) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type.convertType(), targetId, timestamp, object : RongIMClient.OperationCallback() {
            override fun onSuccess() {
                // The SDK reports no result for this operation, so success is always passed on as
                // true.
                callback.onSuccess(true)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback.onError(errorCode.convertError())
            }
        })
    }

    override fun sendMessage(
        type: HyConversation.Type,
        targetId: String,
        content: String,
        extraInfo: String?,
        pushContent: String?,
        pushData: String?,
        callback: HyMessageSendListener<HyMessage>
    ) {
        // The extra info rides on the text content, not on the Message, so it travels with the
        // body.
        val msgContent = TextMessage.obtain(content).apply {
            extra = extraInfo
        }
        // onAttached fires once the message is stored locally, before the send outcome. onSuccess
        // or onError then follows with the same converted message.
        RongIMClient.getInstance().sendMessage(
            Message.obtain(
                targetId,
                type.convertType(),
                msgContent
            ),
            pushContent,
            pushData,
            object : IRongCallback.ISendMessageCallback {
                override fun onAttached(message: Message) {
                    callback.onAttached(message.convertMessage())
                }

                override fun onSuccess(message: Message) {
                    callback.onSuccess(message.convertMessage())
                }

                override fun onError(message: Message, code: RongIMClient.ErrorCode) {
                    callback.onError(message.convertMessage(), code.convertError())
                }
            })
    }

    override fun sendImageMessage(
        type: HyConversation.Type,
        targetId: String,
        path: String,
        extraInfo: String?,
        pushContent: String?,
        pushData: String?,
        callback: HyMediaMessageSendListener<HyMessage>
    ) {
        val thumbUri = Uri.parse("file://$path")

        RongIMClient.getInstance().sendImageMessage(
            type.convertType(),
            targetId,
            ImageMessage.obtain(null, thumbUri).apply {
                extra = extraInfo
            },
            pushContent,
            pushData,
            object : RongIMClient.SendImageMessageCallback() {
                // Image sends report upload progress on top of the usual attach, success and error
                // callbacks. Each one passes on the converted message.
                override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                    callback.onError(message.convertMessage(), errorCode.convertError())
                }

                override fun onAttached(message: Message) {
                    callback.onAttached(message.convertMessage())
                }

                override fun onSuccess(message: Message) {
                    callback.onSuccess(message.convertMessage())
                }

                override fun onProgress(message: Message, progress: Int) {
                    callback.onProgress(message.convertMessage(), progress)
                }
            }
        )
    }

    override fun sendVoiceMessage(
        type: HyConversation.Type,
        targetId: String,
        path: String,
        duration: Int,
        extraInfo: String?,
        pushContent: String?,
        pushData: String?,
        callback: HyMediaMessageSendListener<HyMessage>
    ) {
        // Same rule as for images: the scheme is added here, so the caller passes a bare path.
        val voiceUri = Uri.parse("file://$path")

        val voiceMessage = HQVoiceMessage.obtain(
            voiceUri,
            duration)

        // The extra info is set after obtain, because that call takes only the uri and the
        // duration.
        voiceMessage.extra = extraInfo

        // Voice goes through the generic media send. Unlike the image path, this adds onCanceled,
        // which is forwarded as well.
        RongIMClient.getInstance().sendMediaMessage(
            Message.obtain(
                targetId,
                type.convertType(),
                voiceMessage
            ),
            pushContent,
            pushData,
            object : IRongCallback.ISendMediaMessageCallback {
                override fun onAttached(message: Message) {
                    callback.onAttached(message.convertMessage())
                }

                override fun onSuccess(message: Message) {
                    callback.onSuccess(message.convertMessage())
                }

                override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                    callback.onError(message.convertMessage(), errorCode.convertError())
                }

                override fun onProgress(message: Message, progress: Int) {
                    callback.onProgress(message.convertMessage(), progress)
                }

                override fun onCanceled(message: Message) {
                    callback.onCanceled(message.convertMessage())
                }
            }
        )
    }

    override fun getHistoryMessages(
        type: HyConversation.Type,
        targetId: String,
        lastMessageId: Int,
        count: Int,
        callback: HyNormalCallback<List<HyMessage>>
    ) {
        // Local paging is keyed by message id, while the remote variant below is keyed by a
        // timestamp. The result list is declared non-null and is mapped one to one.
        RongIMClient.getInstance().getHistoryMessages(type.convertType(), targetId, lastMessageId, count, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(result: List<Message>) {
                callback.onSuccess(result.mapNotNull { it.convertMessage() })
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback.onError(errorCode.convertError())
            }
        })
    }

    override fun getRemoteHistoryMessages(
        type: HyConversation.Type,
        targetId: String,
        dateTime: Long,
        count: Int,
        callback: HyNormalCallback<List<HyMessage>>
    ) {
        // The server history is paged from dateTime, with at most count messages.
        RongIMClient.getInstance().getRemoteHistoryMessages(type.convertType(), targetId, dateTime, count, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(result: List<Message>) {
                callback.onSuccess(result.mapNotNull { it.convertMessage() })
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback.onError(errorCode.convertError())
            }
        })
    }

    override fun sendTypingStatus(
        type: HyConversation.Type,
        targetId: String,
        typingContentType: String
    ) {
        // No callback is taken, so a failed typing notice is never reported to the caller.
        RongIMClient.getInstance().sendTypingStatus(type.convertType(), targetId, typingContentType)
    }

    override fun setTypingStatusListener(callback: HyTypingStatusListener) {
        RongIMClient.setTypingStatusListener(object : RongIMClient.TypingStatusListener {
            override fun onTypingStatusChanged(
                type: Conversation.ConversationType,
                targetId: String,
                status: Collection<TypingStatus>
            ) {
                callback.onTypingStatusChanged(
                    type.convertConversationType(),
                    targetId,
                    status.mapNotNull { HyConvertHelper.getInstance().obtainTypingStatus(it) }
                )
            }

        })
    }

    /**
     * This only writes a local extra field on a stored message, identified by its local id.
     */
    override fun setMessageExtra(
        msgId: Int,
        value: String,
        callback: HyNormalCallback<Boolean>
    ) {
        RongIMClient.getInstance().setMessageExtra(msgId, value, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                callback.onError(errorCode.convertError())
            }
        })
    }

    override fun deleteMessages(msgId: IntArray, callback: HyNormalCallback<Boolean>) {
        // This removes only the given message ids. The conversation-wide delete below uses a
        // different overload of the same SDK call.
        RongIMClient.getInstance().deleteMessages(msgId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                callback.onError(errorCode.convertError())
            }
        })
    }

    override fun deleteConversationMessages(
        type: HyConversation.Type,
        targetId: String,
        callback: HyNormalCallback<Boolean>
    ) {
        // This clears every stored message of one conversation.
        RongIMClient.getInstance().deleteMessages(type.convertType(), targetId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                callback.onSuccess(result)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                callback.onError(errorCode.convertError())
            }
        })

    }

    /**
     * A null comes back when the helper's result is not a Rong conversation type, and callers pass
     * that null straight into the SDK call.
     */
    private fun HyConversation.Type.convertType(): Conversation.ConversationType? {
        return HyConvertHelper.getInstance().obtainHyConversationType(this) as? Conversation.ConversationType
    }

    private fun Conversation.ConversationType.convertConversationType(): HyConversation.Type? {
        return HyConvertHelper.getInstance().obtainConversationType(this)
    }

    private fun Conversation?.convertConversation(): HyConversation? {
        return HyConvertHelper.getInstance().obtainConversation(this)
    }

    private fun Message.convertMessage(): HyMessage? {
        return HyConvertHelper.getInstance().obtainMessage(this)
    }

    /**
     * A null SDK code is handed to the helper as is, so the resulting HyError may be null.
     */
    private fun RongIMClient.ErrorCode?.convertError(): HyError? {
        return HyConvertHelper.getInstance().obtainError(this)
    }


}
