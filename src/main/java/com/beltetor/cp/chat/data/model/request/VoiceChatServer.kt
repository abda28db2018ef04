/*
 * Describes a voice chat offering with nullable fields that default to null.
 */
package com.beltetor.cp.chat.data.model.request

data class VoiceChatServer(
    var skillName: String? = null,
    var hasVoiceChatServer: Boolean? = null,
    var topics: MutableList<Topics>? = null,
    var unitPrice: Int? = null
)
