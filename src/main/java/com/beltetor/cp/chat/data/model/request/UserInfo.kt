/*
 * Holds one user's profile and chat state as a data class whose fields are all nullable and
 * default to null, so a partly filled object is valid.
 */
package com.beltetor.cp.chat.data.model.request

import com.beltetor.cp.chat.data.enum_.UserState

/**
 * voiceChatServer nests the user's voice chat offering, and gallery is a mutable list of strings.
 */
data class UserInfo(
    var avatar: String? = null,
    var id: Long? = null,
    var nickName: String? = null,
    var isVip: Boolean? = null,
    var isFollowed: Boolean? = null,
    var isBlack: Boolean? = null,
    var isVoiceChatUser: Boolean? = null,
    var onlineStatus: UserState? = null,
    var voiceChatServer: VoiceChatServer? = null,
    var gallery: MutableList<String>? = null
)
