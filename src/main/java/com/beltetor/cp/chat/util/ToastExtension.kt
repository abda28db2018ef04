/*
 * Extension functions show the string as a success, error or plain toast on the top activity. When
 * there is no top activity, nothing is shown and the call returns null.
 */
package com.beltetor.cp.chat.util

import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.finger.thinutil.ToastUtil.ToastUtil

fun String?.showSuccessToast() = AppHolder.getTopActivity()
        ?.let { ToastUtil.showSuccessToast(it, this) }

fun String?.showErrorToast() = AppHolder.getTopActivity()
        ?.let { ToastUtil.showErrorToast(it, this) }

fun String?.showNormalToast() = AppHolder.getTopActivity()?.let {
    ToastUtil.showNormalToast(it, this)
}
