/*
 * Startup screen that walks through two permission steps before opening MainActivity. On Android M
 * and later it checks the draw-over-other-apps permission, shows a dialog if it is missing, then
 * requests the phone permission; every branch, granted or denied, ends in toMainPage, so no choice
 * blocks entry. Below M it goes straight to the main page.
 */
package com.beltetor.cp

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.PermissionUtils
import com.beltetor.cp.chat.util.HyCommonUtil

class SplashActivity: AppCompatActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        checkPermission()

    }

    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断当前的android系统版本
            if(!Settings.canDrawOverlays(this)) {
                showDialog()
            } else {
                requestPhonePermission()
            }
        } else {
            toMainPage()
        }
    }

    private fun requestPermission() {
        PermissionUtils.requestDrawOverlays(object : PermissionUtils.SimpleCallback {

            override fun onGranted() {
                requestPhonePermission()
            }

            override fun onDenied() {
                // A denied overlay request still moves on to the phone step rather than stopping.
                requestPhonePermission()
            }
        })
    }


    private fun showDialog() {
        val builder = AlertDialog.Builder(this)
        title = ""
        builder.setMessage("为了您能够正常使用语音聊天功能，需要您授权悬浮窗权限")
        builder.setPositiveButton("是") { dialog, id ->
            requestPermission()
        }
        builder.setNegativeButton("否") { dialog, id ->
            requestPhonePermission()
        }
        // Not cancelable, so the user must pick a button; dismissing by back or an outside touch
        // would leave the flow with no next step.
        builder.setCancelable(false)
        builder.show()
    }

    private fun requestPhonePermission() {
        if (!HyCommonUtil.Permission.isPhoneGranted()) {
            HyCommonUtil.Permission.phoneRequest(object : HyCommonUtil.Permission.Callback {

                override fun onGranted() {
                    toMainPage()
                }

                override fun onDenied() {
                    toMainPage()
                }
            })
        } else {
            toMainPage()
        }
    }

    private fun toMainPage() {
        // Waits 1000 ms on the main thread, then finish() removes the splash so back from
        // MainActivity does not return here.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }, 1000)

    }

}
