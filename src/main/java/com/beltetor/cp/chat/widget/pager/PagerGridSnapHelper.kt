/*
 * Snap helper that stops PagerGridLayoutManager on whole pages and turns a fling into a move of
 * one page. It only works with that layout manager, because every method casts to it.
 */
package com.beltetor.cp.chat.widget.pager

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * 让 PagerGridLayoutManager 停在整页上，快速滑动翻一页
 */
class PagerGridSnapHelper : SnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val manager = layoutManager as PagerGridLayoutManager
        return manager.distanceToPage(manager.getPosition(targetView) / manager.onePageSize)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val manager = layoutManager as PagerGridLayoutManager
        // The first cell of the nearest page; null if that view is not attached.
        return manager.findViewByPosition(manager.currentPage() * manager.onePageSize)
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val manager = layoutManager as PagerGridLayoutManager
        val velocity = if (manager.canScrollHorizontally()) velocityX else velocityY
        // Any nonzero velocity moves exactly one page: from page 1, a fling at −2300 px/s targets
        // page 0, position 0, and the result is clamped to the last page.
        val page = manager.currentPage() + Integer.signum(velocity)
        val lastPage = (manager.itemCount - 1) / manager.onePageSize
        return page.coerceIn(0, maxOf(0, lastPage)) * manager.onePageSize
    }
}
