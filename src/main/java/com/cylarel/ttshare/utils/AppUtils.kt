/*
 * Queues a Runnable on the main looper; it runs later, even when called there.
 */
package com.cylarel.ttshare.utils

import android.os.Handler
import android.os.Looper

class AppUtils {
    companion object {
        fun runOnUIThread(runnable: Runnable) {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }
}
