/*
 * Turns a text message into display text: emojis are converted first, then extra-info styling is
 * applied using the message's sender flag. Returns null when msg is null or emoji parsing returns
 * null.
 */
package com.beltetor.cp.chat.util

import android.content.Context
import android.text.Spannable

import com.beltetor.cp.chat.data.model.message.TextMessageModel

class TextMessageParser {
    companion object {
        fun parse(context: Context, item: TextMessageModel): Spannable? {
            return item.msg?.let { msg -> EmojiHelper.parse(context, msg) }
                ?.let { text ->
                    TextExtraInfoHelper.parse(text, item.extraInfo, item.sender)
                }
        }
    }
}
