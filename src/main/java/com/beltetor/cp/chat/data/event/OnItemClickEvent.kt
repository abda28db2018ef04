package com.beltetor.cp.chat.data.event

import com.beltetor.cp.chat.data.model.message.BaseMessageModel

/**
 * Its single field, model, defaults to null when no message is passed.
 */
data class OnItemClickEvent(
    var model: BaseMessageModel? = null
)
