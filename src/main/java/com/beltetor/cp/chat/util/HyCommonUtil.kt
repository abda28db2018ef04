/*
 * Thin wrappers over utilcode helpers, grouped by topic into objects, plus one time formatter of
 * its own. Every helper except getTimeBySecond forwards to a library or platform call, so
 * behaviour on missing keys, sizes or permissions is the library's.
 */
package com.beltetor.cp.chat.util

import android.Manifest
import android.content.res.Resources
import android.util.DisplayMetrics

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils

/**
 * 聊天模块常用的工具：应用状态、本地存储、尺寸、时间、权限
 */
class HyCommonUtil {

    object App {
        fun isForeground() = AppUtils.isAppForeground()
    }

    object SharedPrefs {
        /**
         * Overloads are chosen by the default's type, which must match how the key was stored.
         */
        fun get(key: String, def: Int) = SPUtils.getInstance().getInt(key, def)

        fun get(key: String, def: Boolean) = SPUtils.getInstance().getBoolean(key, def)

        fun put(key: String, value: Int) = SPUtils.getInstance().put(key, value)

        fun put(key: String, value: Boolean) = SPUtils.getInstance().put(key, value)
    }

    object Size {
        fun dp2px(dp: Float): Int = SizeUtils.dp2px(dp)

        fun px2dp(px: Float): Int = SizeUtils.px2dp(px)

        /**
         * Reads the system resources, so the metrics describe the whole display and ignore the
         * app's own configuration.
         */
        fun screenSize(): DisplayMetrics = Resources.getSystem().displayMetrics
    }

    object Time {
        fun millis2String(millis: Long, pattern: String): String = TimeUtils.millis2String(millis, pattern)

        /**
         * 秒数显示为 分:秒，满一小时为 时:分:秒，例如 75 为 "01:15"；null 为 "00:00"
         */
        fun getTimeBySecond(second: Long?): String {
            val s = second ?: 0
            // Hours are not zero-padded: 3725 gives 3725 / 3600 = 1, 125 / 60 = 2 and 5, so
            // "1:02:05".
            return if (s >= 3600) String.format("%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
            else String.format("%02d:%02d", s / 60, s % 60)
        }
    }

    object Permission {
        interface Callback {
            fun onGranted()
            fun onDenied()
        }

        fun isGranted(permission: String) = PermissionUtils.isGranted(permission)

        /**
         * Asks without a callback, so the caller learns the outcome only by checking isGranted
         * later.
         */
        fun request(permission: String) = PermissionUtils.permission(permission).request()

        /**
         * 语音通话要用麦克风
         */
        fun isLiveGranted() = isGranted(Manifest.permission.RECORD_AUDIO)

        fun liveRequest() = request(Manifest.permission.RECORD_AUDIO)

        /**
         * 电话状态，通话中来电时用到
         */
        fun isPhoneGranted() = isGranted(Manifest.permission.READ_PHONE_STATE)

        /**
         * Adapts the library's callback to the module's own Callback, so callers need not depend
         * on utilcode types.
         */
        fun phoneRequest(callback: Callback) {
            PermissionUtils.permission(Manifest.permission.READ_PHONE_STATE).callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() = callback.onGranted()

                override fun onDenied() = callback.onDenied()
            }).request()
        }
    }
}
