/*
 * Translates RongCloud IM SDK objects into the app's Hy model types, and Hy conversation types
 * back into RongCloud ones. Each obtain method checks its argument's runtime type and returns null
 * for null or for any other type, rather than throwing. Enums are mapped by scanning the target
 * enum for the entry with the same numeric value. Conversations and messages are built by running
 * the enum and content conversions on their nested fields. Message contents share two private
 * extension helpers that copy sender info and media fields.
 */
package com.beltetor.cp.hyim.model.convert

import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.HyTypingStatus
import com.beltetor.cp.hyim.model.message.BaseMediaMessageContent
import com.beltetor.cp.hyim.model.message.BaseMessageContent
import com.beltetor.cp.hyim.model.message.HyCustomMessage
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent
import com.beltetor.cp.hyim.model.message.ImageMessageContent
import com.beltetor.cp.hyim.model.message.InfoNotifyMessageContent
import com.beltetor.cp.hyim.model.message.TextMessageContent
import com.beltetor.cp.hyim.model.message.VoiceMessageContent

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Conversation.ConversationType
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.typingmessage.TypingStatus
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.MediaMessageContent
import io.rong.message.TextMessage

class HyRongCloudIMConvert : HyConvert {

    // HyTypingStatus
    override fun obtainTypingStatus(any: Any?): HyTypingStatus? {
        if (any is TypingStatus) {
            // Only the user id, the typing content type and the sent time are kept.
            return HyTypingStatus(any.userId, any.typingContentType, any.sentTime)
        }
        return null
    }

    // HyError
    override fun obtainError(any: Any?): HyError? {
        if (any is RongIMClient.ErrorCode) {
            // The HyError keeps the SDK's numeric error code and its message text.
            return HyError(any.value, any.message)
        }
        return null
    }

    // HyConversation
    override fun obtainHyConversationType(hcType: HyConversation.Type?): Any? {
        var type: ConversationType? = null
        if (hcType != null) {
            // Linear scan where the first RongCloud type whose value equals hcType.value wins; for
            // example, a Hy type with value 3 maps to the RongCloud type with value 3. A null
            // hcType, or a value that no RongCloud type has, leaves type null.
            for (item in ConversationType.values()) {
                if (item.value == hcType.value) {
                    type = item
                    break
                }
            }
        }
        return type
    }

    override fun obtainHyConversation(hc: HyConversation?): Any? {
        var conversation: Conversation? = null
        if (hc != null) {
            val rongType = obtainHyConversationType(hc.conversationType)
            // The result is checked with 'is' because obtainHyConversationType returns Any?. If
            // the Hy type has no RongCloud counterpart, no Conversation is built and null is
            // returned.
            if (rongType is ConversationType) {
                // Only the type, targetId and title are carried over; the other fields of hc are
                // not copied.
                conversation = Conversation.obtain(rongType, hc.targetId, hc.conversationTitle)
            }
        }
        return conversation
    }

    override fun obtainConversationType(any: Any?): HyConversation.Type? {
        if (any is ConversationType) {
            var type: HyConversation.Type? = null
            // Same value-matching scan as obtainHyConversationType, in the opposite direction; an
            // unmatched value gives null.
            for (item in HyConversation.Type.values()) {
                if (item.value == any.value) {
                    type = item
                    break
                }
            }
            return type
        }
        return null
    }

    override fun obtainConversation(any: Any?): HyConversation? {
        if (any is Conversation) {
            // Enum and content fields go through this class's own obtain methods, so each can be
            // null on its own. For example, latestMessage is null when the last content is a type
            // obtainMessageContent does not handle, while the other fields are still filled.
            return HyConversation(
                conversationType = obtainConversationType(any.conversationType),
                targetId = any.targetId,
                conversationTitle = any.conversationTitle,
                portraitUrl = any.portraitUrl,
                unreadMessageCount = any.unreadMessageCount,
                isTop = any.isTop,
                receivedStatus = obtainMessageReceiveStatus(any.receivedStatus),
                sentStatus = obtainMessageStatus(any.sentStatus),
                receivedTime = any.receivedTime,
                sentTime = any.sentTime,
                objectName = any.objectName,
                senderUserId = any.senderUserId,
                senderUserName = any.senderUserName,
                latestMessageId = any.latestMessageId,
                latestMessage = obtainMessageContent(any.latestMessage),
                draft = any.draft,
                mentionedCount = any.mentionedCount
            )
        }
        return null
    }

    // HyMessage
    override fun obtainMessage(any: Any?): HyMessage? {
        if (any is Message) {
            // Built with the same nested conversions as obtainConversation, with the SDK message's
            // uId stored as UId.
            return HyMessage(
                type = obtainConversationType(any.conversationType),
                targetId = any.targetId,
                messageId = any.messageId,
                messageDirection = obtainMessageDirection(any.messageDirection),
                senderUserId = any.senderUserId,
                receivedStatus = obtainMessageReceiveStatus(any.receivedStatus),
                sentStatus = obtainMessageStatus(any.sentStatus),
                receivedTime = any.receivedTime,
                sentTime = any.sentTime,
                readTime = any.readTime,
                objectName = any.objectName,
                content = obtainMessageContent(any.content),
                extra = any.extra,
                UId = any.uId
            )
        }
        return null
    }

    override fun obtainMessageContent(any: Any?): BaseMessageContent? {
        // The checks run in order and the first matching content type returns; any other
        // MessageContent subclass falls through to null.
        if (any is MessageContent) {
            // TextMessage
            if (any is TextMessage) {
                // The content-specific fields are set first, then the shared sender and destruct
                // fields through convertBaseMessageContent.
                return TextMessageContent().apply {
                    content = any.content
                    extra = any.extra
                    convertBaseMessageContent(any)
                }
            }
            // ImageMessage
            if (any is ImageMessage) {
                // Image and voice contents use convertBaseMediaMessageContent, which also fills
                // the base fields.
                return ImageMessageContent().apply {
                    mIsFull = any.isFull
                    mBase64 = any.base64
                    mThumbUri = any.thumUri
                    convertBaseMediaMessageContent(any)
                }
            }
            // HQVoiceMessage
            if (any is HQVoiceMessage) {
                return VoiceMessageContent().apply {
                    mDuration = any.duration
                    convertBaseMediaMessageContent(any)
                }
            }
            // InformationNotificationMessage
            if (any is InformationNotificationMessage) {
                return InfoNotifyMessageContent().apply {
                    message = any.message
                    extra = any.extra
                    convertBaseMessageContent(any)
                }
            }
            // HyCustomMessage
            if (any is HyCustomMessage) {
                // Custom fields are read by key through getValue, whose type parameter is inferred
                // from each target property.
                return HyCustomMessageContent().apply {
                    messageType = any.messageType
                    visibility = any.visibility

                    fromUserStreamId = any.getValue(HyCustomMessage.ValueKey.FROM_USER_STREAM_ID)
                    toUserStreamId = any.getValue(HyCustomMessage.ValueKey.TO_USER_STREAM_ID)

                    fromUserNick = any.getValue(HyCustomMessage.ValueKey.FROM_USER_NICK)
                    fromUserAvatar = any.getValue(HyCustomMessage.ValueKey.FROM_USER_AVATAR)
                    // The id is read as an Int and widened to Long; when getValue returns null,
                    // the id stays null.
                    fromUserId = any.getValue<Int>(HyCustomMessage.ValueKey.FROM_USER_ID)?.toLong()

                    streamRoomId = any.getValue(HyCustomMessage.ValueKey.VOICE_CHAT_STREAM_ROOM_ID)

                    voiceChatId = any.getValue(HyCustomMessage.ValueKey.VOICE_CHAT_ID)
                    voiceChatRoomId = any.getValue(HyCustomMessage.ValueKey.VOICE_CHAT_ROOM_ID)
                    voiceUnitPrice = any.getValue(HyCustomMessage.ValueKey.VOICE_CHAT_EARN)
                    voiceChatCloseType = any.getValue(HyCustomMessage.ValueKey.VOICE_CHAT_CLOSE_TYPE)
                }
            }
        }
        return null
    }

    /**
     * Copies sender info from userInfo plus the destruct settings. A null msg or a null userInfo
     * sets these fields to null.
     */
    private fun BaseMessageContent.convertBaseMessageContent(msg: MessageContent?) {
        this.userId = msg?.userInfo?.userId
        this.name = msg?.userInfo?.name
        this.portraitUri = msg?.userInfo?.portraitUri
        this.extras = msg?.userInfo?.extra
        this.isDestruct = msg?.isDestruct
        this.destructTime = msg?.destructTime
    }

    /**
     * Copies the media paths, extra and name, then the base fields, so one call fills a media
     * content completely.
     */
    private fun BaseMediaMessageContent.convertBaseMediaMessageContent(msg: MediaMessageContent?) {
        this.mLocalPath = msg?.localPath
        this.mMediaUrl = msg?.mediaUrl
        this.mExtra = msg?.extra
        this.mName = msg?.name
        convertBaseMessageContent(msg)
    }

    /**
     * Maps by numeric value, as the conversation-type scan does; any other input or an unmatched
     * value gives null.
     */
    override fun obtainMessageDirection(any: Any?): HyMessage.MessageDirection? {
        if (any is Message.MessageDirection) {
            var type: HyMessage.MessageDirection? = null
            for (item in HyMessage.MessageDirection.values()) {
                if (item.value == any.value) {
                    type = item
                    break
                }
            }
            return type
        }
        return null
    }

    override fun obtainMessageStatus(any: Any?): HyMessage.SendStatus? {
        if (any is Message.SentStatus) {
            var type: HyMessage.SendStatus? = null
            for (item in HyMessage.SendStatus.values()) {
                if (item.value == any.value) {
                    type = item
                    break
                }
            }
            return type
        }
        return null
    }

    override fun obtainMessageReceiveStatus(any: Any?): HyMessage.ReceivedStatus? {
        if (any is Message.ReceivedStatus) {
            var type: HyMessage.ReceivedStatus? = null
            for (item in HyMessage.ReceivedStatus.values()) {
                // Compares against the SDK status's flag, so only a flag exactly equal to some
                // entry's value maps; any other flag gives null.
                if (item.value == any.flag) {
                    type = item
                    break
                }
            }
            return type
        }
        return null
    }
}
