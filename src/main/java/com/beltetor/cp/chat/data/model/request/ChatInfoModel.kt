/*
 * Carries a chat's review flag and its sending and receiving users.
 */
package com.beltetor.cp.chat.data.model.request

data class ChatInfoModel(
        var appInReview: Boolean? = null,
        var fromUser: UserInfo? = null,
        var toUser: UserInfo? = null
)
