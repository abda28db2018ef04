/*
 * checks the chat module's debug entry screen: FakeActivity takes a user id typed into its edit
 * field and, when its button is clicked, starts ChatActivity with that id and a fixed skill name.
 * open() types, clicks, runs the posted main-thread work and returns the intent that was started.
 */
package com.beltetor.cp

import android.widget.Button
import android.widget.EditText
import com.beltetor.cp.chat.FakeActivity
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** the chat module's debug program: debug.App with FakeActivity as its first screen */
@RunWith(RobolectricTestRunner::class)
@Config(application = debug.App::class)
class DebugAppTest {

    /**
     * idleMainLooper runs what the click posted, so the start is recorded before
     * nextStartedActivity reads and removes it.
     */
    private fun open(typed: String) = Robolectric.buildActivity(FakeActivity::class.java).setup().get().run {
        findViewById<EditText>(R.id.ct_fake_edt).setText(typed)
        findViewById<Button>(R.id.ct_fake_btn).performClick()
        ShadowLooper.idleMainLooper()
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun fakeScreenOpensTheChatRoomForTheTypedUserOr48() {
        // the providers are created first; the account then reports user 48.
        AppTest.createProviders()
        assertEquals(48L, AccountManager.getInstance().userId)
        val typed = open("51")
        assertEquals(ChatActivity::class.java.name, typed.component!!.className)
        assertEquals("51", typed.getStringExtra("chatUserId"))
        assertEquals("语音陪聊", typed.getStringExtra("skillName"))
        // blank input falls back to 48, the id the account reported above.
        assertEquals("48", open("  ").getStringExtra("chatUserId"))
    }
}
