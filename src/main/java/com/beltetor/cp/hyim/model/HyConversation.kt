/*
 * Holds one conversation's summary as a data class. Every field is nullable and defaults to null,
 * so an entry can be built with only some fields filled in. Equality and copy come from the
 * constructor fields.
 */
package com.beltetor.cp.hyim.model

import com.beltetor.cp.hyim.model.message.BaseMessageContent

/**
 * Most fields are var and can be changed in place, but the two status fields and latestMessage are
 * fixed once the object is built.
 */
data class HyConversation(
        var conversationType: Type? = null,
        var targetId: String? = null,
        var conversationTitle: String? = null,
        var portraitUrl: String? = null,
        var unreadMessageCount: Int? = null,
        var isTop: Boolean? = null,
        val receivedStatus: HyMessage.ReceivedStatus? = null,
        val sentStatus: HyMessage.SendStatus? = null,
        var receivedTime: Long? = null,
        var sentTime: Long? = null,
        var objectName: String? = null,
        var senderUserId: String? = null,
        var senderUserName: String? = null,
        var latestMessageId: Int? = null,
        val latestMessage: BaseMessageContent? = null,
        var draft: String? = null,
        var mentionedCount: Int? = null
) {
    /**
     * Each conversation type pairs a number from 0 to 6 with a lowercase label.
     */
    enum class Type(val value: Int, val msg: String) {
        NONE(0,"none"),
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        CHATROOM(4, "chatroom"),
        CUSTOMER_SERVICE(5, "customer_service"),
        SYSTEM(6, "system")
    }
    enum class Status
}
