package com.beltetor.cp.hypaylib.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder

object ToastUtil {
    /**
     * One Toast is created on the main thread by the first posted showToast and reused afterwards.
     */
    val toast by lazy { Toast.makeText(AppHolder.getApplication(), "", Toast.LENGTH_SHORT) }
    val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showToast(text: String) {
        // Posted to the main looper so any thread can call this. cancel() lets new text replace
        // the visible toast.
        handler.post {
            toast.cancel()
            toast.setText(text)
            toast.show()
        }
    }
}
