/*
 * Media message content that adds a nullable duration value, mDuration.
 */
package com.beltetor.cp.hyim.model.message

data class VoiceMessageContent(var mDuration: Int? = null) : BaseMediaMessageContent()
