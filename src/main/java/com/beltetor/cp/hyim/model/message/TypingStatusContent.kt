/*
 * Carries a typing-status type and its data string, both nullable.
 */
package com.beltetor.cp.hyim.model.message

data class TypingStatusContent(var typingContentType: String? = null, var data: String? = null) : BaseMessageContent()
