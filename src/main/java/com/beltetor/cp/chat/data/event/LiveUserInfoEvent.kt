/*
 * Event carrying chat user info, which may be null.
 */
package com.beltetor.cp.chat.data.event

import com.beltetor.cp.chat.data.model.request.ChatInfoModel

data class LiveUserInfoEvent(
    var usersInfo: ChatInfoModel? = null
)
