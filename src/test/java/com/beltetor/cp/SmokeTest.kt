package com.beltetor.cp

import android.app.AlertDialog
import android.content.DialogInterface
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    companion object {
        init {
            System.setProperty("bclocalconfig.http_salt", java.util.UUID.randomUUID().toString())
        }
    }

    @Test
    fun starts() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        println("dialog " + dialog + " showing " + dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = app.nextStartedActivity
        println("started " + started)
        val trans = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<android.app.Activity>, started).setup().get()
        println("trans " + trans + " perms " + shadowOf(trans).lastRequestedPermission?.requestedPermissions?.toList())
        val req = shadowOf(trans).lastRequestedPermission
        trans.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { -1 })
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        println("next " + shadowOf(splash).nextStartedActivity + " finishing " + splash.isFinishing)
    }
}
