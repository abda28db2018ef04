/*
 * Event carrying the selected emoji, which may be null.
 */
package com.beltetor.cp.chat.data.event

import com.beltetor.cp.chat.data.model.EmojiModel

data class EmojiSelectedEvent(
    var emoji: EmojiModel? = null
)
