/*
 * checks that voice-call invites arriving while the app is in the background raise notifications,
 * and that tapping one opens the caller's chat room through HGPushResultActivity.
 */
package com.beltetor.cp

import android.app.NotificationManager
import android.content.Context
import com.alibaba.fastjson.JSON
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.cp.push.HGPushResultActivity
import io.rong.imlib.RongCloudServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** alone in its JVM: an activity of an earlier test would still count as in front */
class ImNotificationTest : ImBase() {

    private fun inBackground() {
        // pausing and stopping MainActivity leaves no activity in front, so the app counts as in
        // the background.
        main.pause().stop()
    }

    @Test
    fun aCallInviteInTheBackgroundIsNotifiedAndOpensTheChat() {
        signIn()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        text(48, 42, "不提醒")
        // one text arrives first, while the main page is still in front; the test goes on once the
        // listener has it.
        waitFor { received.size == 1 }
        inBackground()
        // two callers before either is tapped: each notification opens its own caller's room
        for ((caller, nick) in listOf(48 to "小鹿", 51 to "小雨")) {
            // each invite is a custom message whose content is itself a JSON string naming the
            // caller in fromUserId.
            RongCloudServer.publish("$caller", "42", "CustomMsg", JSON.toJSONString(mapOf("content" to JSON.toJSONString(mapOf(
                "messageType" to 1, "visibility" to 3, "jsonObject" to mapOf("voiceChatId" to 7, "fromUserId" to caller))))))
            waitFor { notifications.allNotifications.any { shadowOf(it).contentText == "$nick 正在向你发起语音电话..." } }
        }
        // maps each notification's text to the last intent its pending intent saved.
        val taps = notifications.allNotifications.associate { shadowOf(it).contentText to shadowOf(it.contentIntent).savedIntents.last() }
        // the second caller's notification carries a router URL naming 51 and page type 2.
        assertEquals("bc://hu/chat/room?chatUserId=51&pageType=2", taps["小雨 正在向你发起语音电话..."]!!.getStringExtra("routerUrl"))
        val tap = taps["小鹿 正在向你发起语音电话..."]!!
        assertEquals(HGPushResultActivity::class.java.name, tap.component!!.className)
        startedPages()
        // starting HGPushResultActivity with the tapped intent forwards to ChatActivity for 48.
        Robolectric.buildActivity(HGPushResultActivity::class.java, tap).setup()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val chat = started()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("48", chat.getStringExtra("chatUserId"))
    }

}
