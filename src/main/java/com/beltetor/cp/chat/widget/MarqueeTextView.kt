/*
 * A single-line TextView scrolls its text as a marquee. It claims to be always focused and
 * selected, so the marquee runs without real focus or selection.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    TextView(context, attrs, defStyleAttr) {

    init {
        this.setSingleLine()
        this.ellipsize = TextUtils.TruncateAt.MARQUEE
    }

    override fun isFocused(): Boolean {
        return true
    }

    override fun isSelected(): Boolean {
        return true
    }
}
