/*
 * Pairs each voice chat status with a fixed integer code from 0 to 3.
 */
package com.beltetor.cp.chat.data.model.request

enum class VoiceChatStatus(val value: Int) {
    WAIT_THROUGH(0),
    ING(1),
    EXCEPTION(2),
    CLOSE(3)
}
