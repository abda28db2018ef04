/*
 * A circle indicator follows a PagerGridLayoutManager by registering as its page listener. It
 * rebuilds its dots when the page count changes and animates the dot of the selected page.
 */
package com.beltetor.cp.chat.widget.pager

import android.content.Context
import android.util.AttributeSet
import me.relex.circleindicator.CircleIndicator

class PagerGridIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CircleIndicator(context, attrs, defStyleAttr),
    PagerGridLayoutManager.PageListener {

    private var manager: PagerGridLayoutManager? = null

    fun attachToPagerGridLayoutManager(manager: PagerGridLayoutManager) {
        this.manager = manager
        this.manager?.setPageListener(this)
    }

    override fun onPageSizeChanged(pageSize: Int) {
        // Rebuilding the dots puts the selection back on the first page.
        createIndicators(pageSize, 0)
    }

    override fun onPageSelect(pageIndex: Int) {
        animatePageSelected(pageIndex)
    }

}
