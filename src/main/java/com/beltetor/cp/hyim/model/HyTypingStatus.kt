/*
 * Holds one user's typing state; sentTime defaults to 0, not null.
 */
package com.beltetor.cp.hyim.model

data class HyTypingStatus(

        var userId: String? = null,

    var typingContentType: String? = null,

        var sentTime: Long = 0
)
