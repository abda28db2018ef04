/*
 * Notification content carrying a message text and an extra string, plus the inherited base
 * message fields.
 */
package com.beltetor.cp.hyim.model.message

/**
 * As a data class, equals, hashCode and toString use only message and extra, not inherited fields.
 */
data class InfoNotifyMessageContent(
    var message: String? = null,
    var extra: String? = null
) : BaseMessageContent()
