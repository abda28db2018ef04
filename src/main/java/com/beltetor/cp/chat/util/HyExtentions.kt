/*
 * Kotlin extensions that put utilcode ClickUtils debouncing and pressed-scale effects on views,
 * and convert any Number between dp and px through HyCommonUtil.Size after turning it into Float.
 */
package com.beltetor.cp.chat.util

import android.view.View
import com.blankj.utilcode.util.ClickUtils

/**
 * 防快速点击
 */
fun View.setOnFastGlobalClickListener(listener: View.OnClickListener, duration: Long = 1000) {
    ClickUtils.applyGlobalDebouncing(this, duration, listener)
}

fun View.setOnFastSingleClickListener(listener: View.OnClickListener, duration: Long = 1000) {
    ClickUtils.applySingleDebouncing(this, duration, listener)
}

/**
 * Lambda overload that forwards to the listener version above, so it always uses the default 1000
 * ms window.
 */
fun View.setOnFastSingleClickListener(listener: (View) -> Unit) = setOnFastSingleClickListener(View.OnClickListener(listener))

fun View.setOnScaleClickListener() {
    ClickUtils.applyPressedViewScale(this)
}

fun Number.dp2px() = HyCommonUtil.Size.dp2px(this.toFloat())

fun Number.px2dp() = HyCommonUtil.Size.px2dp(this.toFloat())
