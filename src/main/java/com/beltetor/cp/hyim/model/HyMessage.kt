/*
 * Holds one chat message's addressing, direction, status, timestamps and content as mutable fields
 * that all default to null. Nested enums pair each status with an Int code.
 */
package com.beltetor.cp.hyim.model

import com.beltetor.cp.hyim.model.message.BaseMessageContent

data class HyMessage(
        var type: HyConversation.Type? = null,

        var targetId: String? = null,

        var messageId: Int? = null,

        var messageDirection: MessageDirection? = null,

        var senderUserId: String? = null,

        var receivedStatus: ReceivedStatus? = null,

        var sentStatus: SendStatus? = null,

        var receivedTime: Long? = null,

        var sentTime: Long? = null,

        var readTime: Long? = null,

        var objectName: String? = null,

        var content: BaseMessageContent? = null,

        var extra: String? = null,

        var UId: String? = null
) {
    enum class SendStatus(val value: Int) {
        SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60), CANCELED(70)
    }

    enum class MessageDirection(val value: Int) {
        SEND(1), RECEIVE(2)
    }

    enum class ReceivedStatus(val value: Int) {


        /**
         * Each code is a distinct power of two, so several statuses fit in one Int as bits. For
         * example, READ plus DOWNLOADED gives 1 or 4 = 5.
         */
        READ(1), LISTENED(2), DOWNLOADED(4), RETRIEVED(8), MULTIPLERECEIVE(16)

    }
}
