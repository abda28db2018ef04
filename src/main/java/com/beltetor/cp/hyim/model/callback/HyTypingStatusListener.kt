/*
 * Listener told the conversation type, the target id and the full set of typing statuses for that
 * conversation.
 */
package com.beltetor.cp.hyim.model.callback

import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyTypingStatus

interface HyTypingStatusListener {

    fun onTypingStatusChanged(type: HyConversation.Type?, targetId: String, typingStatusSet: Collection<HyTypingStatus>)
}
