/*
 * Reports a chat payment outcome as a success flag, a FailCode and a description.
 */
package com.beltetor.cp.chat.data.model.request

import com.beltetor.cp.chat.data.enum_.FailCode

data class PayForChatModel(
        var success: Boolean? = null,
        var failCode: FailCode? = null,
        var desc: String? = null
)
