/*
 * Event carrying a recorded voice message's file path and duration, both nullable.
 */
package com.beltetor.cp.chat.data.event

data class VoiceMsgEvent(
        val path: String? = null,
        val duration: Int? = null
)
