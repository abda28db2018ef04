/*
 * Maps the messaging layer's send states onto the chat module's own three-state enum.
 */
package com.beltetor.cp.chat.data.enum_

import com.beltetor.cp.hyim.model.HyMessage

enum class SendStatus {
    Success,
    Failure,
    Sending;

    companion object {
        fun convert(status: HyMessage.SendStatus?): SendStatus {
            // SENDING and FAILED map directly, while SENT, null and any other value all become
            // Success.
            return when (status) {
                HyMessage.SendStatus.SENDING -> Sending
                HyMessage.SendStatus.SENT -> Success
                HyMessage.SendStatus.FAILED -> Failure
                else -> Success
            }
        }
    }
}
