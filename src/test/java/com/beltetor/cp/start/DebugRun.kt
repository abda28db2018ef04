package com.beltetor.cp.start

import android.widget.Button
import android.widget.EditText
import com.beltetor.cp.AppTest
import com.beltetor.cp.chat.FakeActivity
import com.beltetor.cp.chat.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the chat module's debug program (debug.App) with FakeActivity as its first screen (see the
 * README): mvn -q test -Dtest=DebugRun [-Duser=ID]. It types the user id, taps the button and prints
 * the chat screen that opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = debug.App::class)
class DebugRun {
    @Test
    fun run() {
        AppTest.createProviders()
        val fake = Robolectric.buildActivity(FakeActivity::class.java).setup().get()
        println("== screen FakeActivity, user id \"${System.getProperty("user", "")}\"")
        fake.findViewById<EditText>(R.id.ct_fake_edt).setText(System.getProperty("user", ""))
        fake.findViewById<Button>(R.id.ct_fake_btn).performClick()
        ShadowLooper.idleMainLooper()
        val chat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        println("== opened ${chat.component?.className} with ${chat.extras?.keySet()?.associateWith { chat.extras?.get(it) }}")
        Robolectric.buildActivity(Class.forName(chat.component!!.className) as Class<android.app.Activity>, chat).setup()
        ShadowLooper.idleMainLooper()
        println("== screen ${chat.component?.className} is up")
    }
}
