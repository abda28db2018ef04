/*
 * Item decoration that adds space pixels below every item, the last one included; RecyclerView
 * zeroes the other sides before the call.
 */
package com.beltetor.cp.chat.ui.chat.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 每一项下方留出 space 像素
 */
class VerticalSpaceDivider(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
