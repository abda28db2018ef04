/*
 * Shows one line built from the ct_msg_origin format string and an entry's originSkill, and hides
 * itself when no usable entry is present.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.ExtraInfoList

class ChatMsgOriginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.ct_view_msg_origin, this)
    }

    fun setOrigin(extraInfoList: ExtraInfoList?) {
        // Each entry in forEach overwrites the text and visibility, so the last entry decides the
        // result; the elvis branch runs only when the wrapper or its list is null or the list is
        // empty.
        extraInfoList?.extraInfoList?.takeIf { it.isNotEmpty() }?.forEach {
            if (it != null && it.originSkill != null) {
                val msg = resources.getString(R.string.ct_msg_origin)
                findViewById<TextView>(R.id.ct_view_msg_origin_tv).text = String.format(msg, it.originSkill)
                visible(true)
            } else {
                visible(false)
            }
        } ?: visible(false)
    }

    fun visible(enable: Boolean) {
        visibility = if (enable) View.VISIBLE else View.GONE
    }
}
