/*
 * Contract through which BackHandleHelper offers back presses and next actions to fragments.
 */
package com.beltetor.cp.chat.ui.base

interface OnBackListener {
    /**
     * 点击返回按钮，若Fragment要处理对应的返回事件，返回true
     */
    fun onBackPressed(): Boolean

    fun onNext()

}
