/*
 * Lays items out as pages of rows × columns equal cells in the padded area and scrolls pages along
 * one axis through a single pixel offset. Layout and every scroll rebuild the children from that
 * offset: only the page under it and the next page are attached, and leftover scrap is recycled.
 * The page count and the selected page go to a PageListener; PagerGridSnapHelper uses currentPage,
 * distanceToPage and the scroll vector to settle on whole pages.
 */
package com.beltetor.cp.chat.widget.pager

import android.graphics.PointF
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 分页网格：每页 rows 行 columns 列，页与页沿 orientation 排开（1 横向，0 纵向）
 */
class PagerGridLayoutManager(private val rows: Int, private val columns: Int, private val orientation: Int) :
    RecyclerView.LayoutManager(), RecyclerView.SmoothScroller.ScrollVectorProvider {

    interface PageListener {
        fun onPageSizeChanged(pageSize: Int)
        fun onPageSelect(pageIndex: Int)
    }

    private var pageListener: PageListener? = null
    private var changeSelectInScrolling = true
    private var offset = 0
    /**
     * -1 until the first layout, so a listener set earlier gets the count only after layout.
     */
    private var pageCount = -1
    private var selectedPage = -1

    val onePageSize get() = rows * columns

    private val horizontal get() = orientation == 1

    private val pageLength get() = if (horizontal) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom

    /**
     * Start of the last page: 3 pages of 1000 px give 2000, and 0 or 1 page gives 0.
     */
    private val maxOffset get() = maxOf(0, (pageCount - 1) * pageLength)

    fun setChangeSelectInScrolling(changeSelectInScrolling: Boolean) {
        this.changeSelectInScrolling = changeSelectInScrolling
    }

    fun setPageListener(pageListener: PageListener) {
        this.pageListener = pageListener
        // Once a layout has happened, a new listener is told the page count immediately.
        if (pageCount >= 0) pageListener.onPageSizeChanged(pageCount)
    }

    /** 当前停在（或最接近）的页 */
    fun currentPage() = if (pageLength <= 0) 0 else (offset + pageLength / 2) / pageLength

    /** 滚到 page 页还要滚的距离 */
    fun distanceToPage(page: Int): IntArray {
        // Negative means backwards: page 2 with 1000 px pages at offset 1700 gives 300.
        val distance = page * pageLength - offset
        return if (horizontal) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = horizontal

    override fun canScrollVertically() = !horizontal

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Ceiling division: 17 items with 8 per page make 3 pages, and 0 items make 0.
        val pages = (itemCount + onePageSize - 1) / onePageSize
        if (pages != pageCount) {
            pageCount = pages
            pageListener?.onPageSizeChanged(pages)
        }
        // Pulls the offset back inside range when items or size shrank since the last layout.
        offset = offset.coerceIn(0, maxOffset)
        fill(recycler)
        selectPage(currentPage())
    }

    /** 摆放当前页和下一页的格子 */
    private fun fill(recycler: RecyclerView.Recycler) {
        // Every child goes to scrap first; getViewForPosition reuses matching scrap views, and
        // whatever is left is recycled at the end.
        detachAndScrapAttachedViews(recycler)
        if (pageLength <= 0) return
        val cellWidth = (width - paddingLeft - paddingRight) / columns
        val cellHeight = (height - paddingTop - paddingBottom) / rows
        // At offset 1500 with 1000 px pages this is page 1, so with 8 cells per page positions 8
        // to 23 are laid out, covering the partly visible next page.
        val first = offset / pageLength
        for (position in first * onePageSize until minOf(itemCount, (first + 2) * onePageSize)) {
            val page = position / onePageSize
            val index = position % onePageSize
            val view = recycler.getViewForPosition(position)
            addView(view)
            val insets = Rect()
            calculateItemDecorationsForChild(view, insets)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(cellWidth - insets.left - insets.right, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cellHeight - insets.top - insets.bottom, View.MeasureSpec.EXACTLY)
            )
            // Position 13 with 4 columns is index 5: column 1, row 1; horizontally, page 1 then
            // shifts it by 1000 − 1500 = −500 px.
            var left = paddingLeft + index % columns * cellWidth
            var top = paddingTop + index / columns * cellHeight
            if (horizontal) left += page * pageLength - offset else top += page * pageLength - offset
            layoutDecorated(view, left, top, left + cellWidth, top + cellHeight)
        }
        // Copied because recycling a scrapped view removes it from the list being iterated.
        val scrap = recycler.scrapList.toList()
        scrap.forEach { recycler.recycleView(it.itemView) }
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        // Clamped: at offset 1900 with a maximum of 2000, dx 300 consumes only 100, and the
        // shortfall tells RecyclerView it hit the edge.
        val consumed = (offset + delta).coerceIn(0, maxOffset) - offset
        offset += consumed
        fill(recycler)
        if (changeSelectInScrolling) selectPage(currentPage())
        return consumed
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dy, recycler)

    /**
     * When changeSelectInScrolling is false, this is the only place a selection is reported.
     */
    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) selectPage(currentPage())
    }

    private fun selectPage(page: Int) {
        // With no items pageCount is 0, so no page is ever reported.
        if (page == selectedPage || page >= pageCount) return
        selectedPage = page
        pageListener?.onPageSelect(page)
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
        // SnapHelper fling and smooth scrolling need this vector; the sign compares the target
        // page's start with the current offset.
        val direction = if (targetPosition / onePageSize * pageLength < offset) -1f else 1f
        return if (horizontal) PointF(direction, 0f) else PointF(0f, direction)
    }
}
