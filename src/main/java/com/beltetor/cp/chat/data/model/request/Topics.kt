/*
 * Holds a topic's name and cover path, each defaulting to null.
 */
package com.beltetor.cp.chat.data.model.request

data class Topics(
        var coverPath: String? = null,
        var topicName: String? = null
)
