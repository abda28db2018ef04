/*
 * Copies the shared display fields of a chat message from an IM message and a chat info record,
 * and subclasses add fields from one content type. The sender flag set from the message decides
 * which user in the chat info fills the icon, name and id, so the message must be read first.
 */
package com.beltetor.cp.chat.data.model.message

import com.beltetor.cp.chat.data.enum_.SendStatus
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.ttutil.TTImageStringUtil

open class BaseMessageModel(
    var id: Int? = null,
    var hashId: Long? = null,
    var userIcon: String? = null,
    var userName: String? = null,
    var userId: String? = null,
    var sender: Boolean = false,
    var status: SendStatus? = null,
    var extra: String? = null,
    var lastMessageTime: Long? = null,
    var time: Long? = null
) {

    open fun convert(msg: HyMessage?) {
        msg ?: return
        id = msg.messageId
        sender = msg.messageDirection == HyMessage.MessageDirection.SEND
        status = SendStatus.convert(msg.sentStatus)
        // Outgoing messages keep the sent time, and incoming ones keep the received time.
        time = if (sender) msg.sentTime else msg.receivedTime
        extra = msg.extra
    }

    open fun convert(chatInfo: ChatInfoModel?) {
        chatInfo ?: return
        // Sent messages take fromUser and received ones take toUser; a null user gives a null name
        // and id.
        if (sender) {
            userIcon = TTImageStringUtil.resizeImageUrl(chatInfo.fromUser?.avatar)
            userName = chatInfo.fromUser?.nickName
            userId = chatInfo.fromUser?.id?.toString()
        } else {
            userIcon = TTImageStringUtil.resizeImageUrl(chatInfo.toUser?.avatar)
            userName = chatInfo.toUser?.nickName
            userId = chatInfo.toUser?.id?.toString()
        }
    }

    open fun convert(msg: HyMessage?, chatInfo: ChatInfoModel?) {
        convert(msg)
        convert(chatInfo)
    }
}
