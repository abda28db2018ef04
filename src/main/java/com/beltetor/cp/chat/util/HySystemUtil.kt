/*
 * Switches the status bar of an activity between dark and light icons. On API 23 and above it
 * defers to BarUtils. Below that, it uses reflection on vendor window fields when the device
 * matches MI or Flyme, and otherwise does nothing. Each nested class offers a detection check and
 * a setter that returns whether the reflection succeeded. Their failures are passed to LogUtils.e
 * or printed, and are never thrown.
 */
package com.beltetor.cp.chat.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.WindowManager
import com.blankj.utilcode.util.BarUtils

class HySystemUtil {

    companion object {
        fun setStatusBarLightMode(activity: Activity, darkMode: Boolean) {
            if (Build.VERSION.SDK_INT >= 23) {    //6.0以上
                // darkMode is passed straight through as BarUtils' light-mode flag, so true gives
                // dark icons on a light bar.
                BarUtils.setStatusBarLightMode(activity, darkMode)
            } else if (MI.isMiui() || Flyme.isFlyme()) {   //小米和魅族的旧版本单独处理
                // Both setters run whenever either check matches. Each has its own try, so the one
                // that does not apply fails and returns false.
                MI.MIUISetStatusBarLightMode(activity, darkMode)
                Flyme.FlymeSetStatusBarLightMode(activity, darkMode)
            }
        }
    }

    class Flyme {
        companion object {
            private const val FLYME = "flyme"

            @SuppressLint("PrivateApi")
            fun isFlyme(): Boolean {
                try {
                    /* 读取ro.build.display.id并判断是否包含flyme */
                    val clazz = Class.forName("android.os.SystemProperties")
                    // SystemProperties.get is called reflectively with the ro.build.display.id
                    // key; a null or non-String result is treated like an empty one.
                    val displayId = clazz.getDeclaredMethod("get", String::class.java)
                            .invoke(clazz, "ro.build.display.id") as? String
                    if (!displayId.isNullOrEmpty()) {
                        // The id is lowercased before matching, so ids containing Flyme or FLYME
                        // both return true.
                        if (displayId.toLowerCase().contains(FLYME)) {
                            return true
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.e(",", e.toString())
                }

                return false
            }

            fun FlymeSetStatusBarLightMode(activity: Activity, darkMode: Boolean): Boolean {
                var result = false
                try {
                    val window = activity.window
                    val lp = window.attributes
                    val darkFlag =
                            WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    val meizuFlags =
                            WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                    darkFlag.isAccessible = true
                    meizuFlags.isAccessible = true
                    // The flag is a static field, read with a null receiver; meizuFlags is an
                    // instance field of these window attributes.
                    val bit = darkFlag.getInt(null)
                    var value = meizuFlags.getInt(lp)
                    // Dark mode sets the flag bit, and light mode clears only that bit. For
                    // example, flags 0b0100 with bit 0b0001 become 0b0101, and go back to 0b0100.
                    if (darkMode) {
                        value = value or bit
                    } else {
                        value = value and bit.inv()
                    }
                    meizuFlags.setInt(lp, value)
                    // Reassigning the attributes is what makes the window apply the changed flags.
                    activity.window.attributes = lp
                    result = true
                } catch (e: Exception) {
                    LogUtils.e(",", e.toString())
                }

                return result
            }
        }
    }

    class MI {
        companion object {
            private const val MI_NAME = "Xiaomi"
            fun isMiui(): Boolean {
                // Exact, case-sensitive comparison with the manufacturer string.
                return android.os.Build.MANUFACTURER == MI_NAME
            }

            @SuppressLint("PrivateApi")
            fun MIUISetStatusBarLightMode(activity: Activity, darkMode: Boolean): Boolean {
                var result = false
                val window = activity.window
                val clazz = window.javaClass
                try {
                    val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    val darkModeFlag = field.getInt(layoutParams)
                    val extraFlagField =
                            clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    // The second argument is a mask, so only the status-bar dark bit is touched
                    // and other extra flags keep their values.
                    extraFlagField.invoke(activity.window, if (darkMode) darkModeFlag else 0, darkModeFlag)//darkMode时设置深色字体，否则清除
                    result = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return result
            }
        }
    }
}
