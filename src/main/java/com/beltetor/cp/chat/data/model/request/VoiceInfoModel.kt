/*
 * Pairs the caller's and receiver's user and stream ids with the room and chat ids, plus a success
 * flag and FailCode; all fields default to null.
 */
package com.beltetor.cp.chat.data.model.request

import com.beltetor.cp.chat.data.enum_.FailCode

data class VoiceInfoModel(
    var chatRoomId: String? = null,

    var fromUserId: Long? = null,

    var fromUserStreamId: String? = null,

    var streamRoomId: String? = null,

    var toUserId: Long? = null,

    var toUserStreamId: String? = null,

    var voiceChatId: Long? = null,

    var success: Boolean? = null,

    var failCode: FailCode? = null
)
