/*
 * Carries a voice chat's status, expected earnings, remaining balance and duration; every field is
 * nullable and defaults to null.
 */
package com.beltetor.cp.chat.data.model.request

data class VoiceHeartInfoModel(
    //状态
    var chatStatus: VoiceChatStatus? = null,

    // 预期收益
    var earn: Long? = null,
    //当前余额
    var remainingTime: Long? = null,

    var voiceChatDuration: Long? = null
)
