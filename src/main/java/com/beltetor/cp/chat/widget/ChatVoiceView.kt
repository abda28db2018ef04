/*
 * Custom view whose own logic fixes its measured size: an exact size from the parent is kept, any
 * other mode falls back to dimension resources, and drawing is left to View.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.beltetor.cp.chat.R

class ChatVoiceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(
        context, attrs, defStyleAttr) {

    private val defaultWidth = resources.getDimensionPixelOffset(
            R.dimen.dp_100)

    private val defaultHeight = resources.getDimensionPixelOffset(
            R.dimen.dp_20)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // EXACTLY keeps the parent's size; AT_MOST and UNSPECIFIED both take the defaults, so
        // wrap_content yields dp_100 by dp_20 without applying the AT_MOST limit. This call
        // replaces what super.onMeasure set above.
        setMeasuredDimension(
                if (widthMode != MeasureSpec.EXACTLY) defaultWidth else widthSize,
                if (heightMode != MeasureSpec.EXACTLY) defaultHeight else heightSize
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

    }

}
