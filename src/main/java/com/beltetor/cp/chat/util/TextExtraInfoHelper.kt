/*
 * Builds a styled copy of chat text from a list of extra-info entries, applied in list order. A
 * visible entry marks the first match of its content with a span that navigates to its route when
 * clicked, a colour span, or both. A hidden entry has the first match of its content deleted from
 * the text. An entry is hidden when its visibility is ALL_NOT, when it is TO_USER and isSender is
 * true, or when it is FROM_USER and isSender is false.
 */
package com.beltetor.cp.chat.util

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.cylarel.ttrouter.TRouter
import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.Visibility

class TextExtraInfoHelper {
    companion object {
        fun parse(
            s: CharSequence,
            extras: ExtraInfoList?,
            isSender: Boolean
        ): Spannable {
            var spannableString = SpannableStringBuilder(s)
            // A null or empty list returns the copied text with no spans.
            if (extras?.extraInfoList.isNullOrEmpty()) {
                return spannableString
            }
            extras?.extraInfoList?.forEach { extraInfo ->
                if (extraInfo?.visibility != Visibility.ALL_NOT &&
                    !(isSender && extraInfo?.visibility == Visibility.TO_USER) &&
                    !(!isSender && extraInfo?.visibility == Visibility.FROM_USER)
                ) {
                    val from = extraInfo?.content
                    if (from != null) {
                        // Only the first occurrence is marked, and the search runs on the text as
                        // already edited: after a hidden "abc" is removed from "abcXY", a later
                        // entry "XY" is found at 0, not 3.
                        val index = spannableString.indexOf(from)
                        if (index != -1) {
                            val routeUrl = extraInfo.routeUrl
                            if (routeUrl != null) {
                                spannableString.setSpan(
                                    object : ClickableSpan() {
                                        override fun onClick(widget: View) {
                                            TRouter.navigation(routeUrl)
                                        }
                                    },
                                    index,
                                    index + from.length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                            }
                            extraInfo.color
                                ?.also { colorString ->
                                    val color = try {
                                        // A colour string that fails to parse falls back to a
                                        // fixed colour, so a bad value never drops the colour
                                        // span.
                                        Color.parseColor(colorString)
                                    } catch (e: Exception) {
                                        Color.parseColor("#24252C")
                                    }
                                    spannableString.setSpan(
                                        ForegroundColorSpan(color),
                                        index,
                                        index + from.length,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                    )
                                }
                        }
                    }
                } else {
                    // Content not visible to this side is removed from the text
                    extraInfo?.content?.also { from ->
                        val index = spannableString.indexOf(from)
                        if (index != -1) {
                            // The builder is edited in place, and any spans on later text move
                            // left with it.
                            spannableString =
                                spannableString.replace(index, index + from.length, "")
                        }
                    }
                }
            }
            return spannableString
        }
    }
}
