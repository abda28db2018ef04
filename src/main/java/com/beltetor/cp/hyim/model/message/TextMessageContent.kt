/*
 * Holds a text message's body and an optional extra string.
 */
package com.beltetor.cp.hyim.model.message

data class TextMessageContent(var content: String? = null, var extra: String? = null) :
        BaseMessageContent()
