/*
 * Event for a received message, with nullable count, package and offline details.
 */
package com.beltetor.cp.chat.data.event

import com.beltetor.cp.hyim.model.HyMessage

data class HyOnMsgReceivedEvent(
    var message: HyMessage? = null,
    var left: Int? = null,
    var hasPackage: Boolean? = null,
    var offline: Boolean? = null
)
