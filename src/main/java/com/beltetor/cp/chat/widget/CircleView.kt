/*
 * Draws a filled circle in one color, centered in the view and sized to its shorter side. The
 * color comes from the circle_color attribute, white if unset, and is held on the public paint,
 * which onDraw uses on every pass.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.beltetor.cp.chat.R
import kotlin.ranges.coerceAtMost

class CircleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(
        context, attrs, defStyleAttr) {

    /**
     * Public, so callers can change the color later; a change shows only after the view is
     * redrawn, for example through invalidate.
     */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isDither = true
        isFilterBitmap = true
        style = Paint.Style.FILL
    }

    init {
        val ar = context.obtainStyledAttributes(
                attrs,
                R.styleable.CircleView,
                defStyleAttr,
                0
        )

        paint.color = ar.getColor(R.styleable.CircleView_circle_color, Color.WHITE)
        // The TypedArray must be recycled after reading; the color has already been copied into
        // paint.
        ar.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            save()
            val centerX = width.toFloat() / 2
            val centerY = height.toFloat() / 2
            // Radius is half the shorter side: a 200 by 100 px view gives centerX 100, centerY 50
            // and radius 50, so the circle touches the top and bottom edges.
            val radius = centerX.coerceAtMost(centerY)
            // Moving the origin to the center lets the circle be drawn at 0,0; save and restore
            // keep this shift from carrying into later drawing on the canvas.
            translate(centerX, centerY)
            drawCircle(0f, 0f, radius, paint)
            restore()
        }
    }
}
