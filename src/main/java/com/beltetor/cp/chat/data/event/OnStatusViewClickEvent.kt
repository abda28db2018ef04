/*
 * Event carrying the message model whose status view was clicked; the model may be null.
 */
package com.beltetor.cp.chat.data.event

import com.beltetor.cp.chat.data.model.message.BaseMessageModel

data class OnStatusViewClickEvent(
        var model: BaseMessageModel? = null
)
