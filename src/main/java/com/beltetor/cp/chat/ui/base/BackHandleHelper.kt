/*
 * Routes a back press or a next action through a FragmentManager to the first visible
 * BaseBackFragment. The public entry points use an activity's support manager or a fragment's
 * child manager. For a back press, each fragment is asked in turn and the first that returns true
 * stops the search. If none does, the manager's back stack is popped when it has entries. A next
 * action goes only to the first visible BaseBackFragment and has no fallback.
 */
package com.beltetor.cp.chat.ui.base

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class BackHandleHelper {
    companion object {
        @JvmStatic
        fun handleBackPress(fragment: Fragment): Boolean {
            return handleBackPress(fragment.childFragmentManager)
        }

        @JvmStatic
        fun handleBackPress(activity: FragmentActivity): Boolean {
            return handleBackPress(activity.supportFragmentManager)
        }

        @JvmStatic
        fun handleOnNext(fragment: Fragment) {
            handleOnNext(fragment.childFragmentManager)
        }

        @JvmStatic
        fun handleOnNext(activity: FragmentActivity) {
            handleOnNext(activity.supportFragmentManager)
        }

        @SuppressLint("RestrictedApi")
        private fun handleBackPress(fragmentManager: FragmentManager): Boolean {
            // Fragments are checked in the manager's list order, so when several are visible the
            // earliest in the list wins.
            val fragmentList = fragmentManager.fragments
            if (fragmentList != null) {
                for (child in fragmentList) {
                    if (isFragmentHandleBackPress(child)) {
                        return true
                    }
                }
                // 如果Fragment都不处理，则自己处理
                if (fragmentManager.backStackEntryCount > 0) {
                    fragmentManager.popBackStack()
                    return true
                }
            }
            return false
        }

        @SuppressLint("RestrictedApi")
        private fun handleOnNext(fragmentManager: FragmentManager) {
            val fragmentList = fragmentManager.fragments
            if (fragmentList != null) {
                for (child in fragmentList) {
                    if (isFragmentVisible(child) && child is BaseBackFragment) {
                        child.onNext()
                        return
                    }
                }
            }
        }

        /**
         * A fragment counts as visible only when isVisible, isResumed and userVisibleHint all
         * hold; null never counts.
         */
        private fun isFragmentVisible(child: Fragment?): Boolean {
            return (child != null && child.isVisible
                    && child.isResumed
                    && child.userVisibleHint)
        }

        private fun isFragmentHandleBackPress(child: Fragment?): Boolean {
            return isFragmentVisible(child) && child is BaseBackFragment && child.onBackPressed()
        }

        private fun isFragmentHandleOnNext(child: Fragment?): Boolean {
            return isFragmentVisible(child) && child is BaseBackFragment
        }
    }
}
