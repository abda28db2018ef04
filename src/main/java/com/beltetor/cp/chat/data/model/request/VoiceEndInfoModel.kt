/*
 * Holds a voice chat's closing data: both user ids, stream and room ids, earnings, duration, and
 * start and end dates kept as strings.
 */
package com.beltetor.cp.chat.data.model.request

data class VoiceEndInfoModel(
    var chatRoomId: String? = null,
    var earn: Long? = null,
    var endDate: String? = null,
    var fromUserId: Long? = null,
    var startDate: String? = null,
    var streamId: String? = null,
    var toUserId: Long? = null,
    var voiceChatDuration: Long? = null,
    var voiceChatId: Long? = null
)
