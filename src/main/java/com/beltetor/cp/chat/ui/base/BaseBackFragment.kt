/*
 * Default OnBackListener that never consumes back presses and ignores onNext unless overridden.
 */
package com.beltetor.cp.chat.ui.base

abstract class BaseBackFragment : BaseFragment(), OnBackListener {

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onNext() {}
}
