/*
 * Tests the instant-messaging and push paths of the running app under Robolectric. Messages
 * published on RongCloudServer should reach the app's receive callbacks, HyIMHelper queries and
 * the Dart-facing cache plugin, and pushed payloads should become notifications whose taps open
 * routed pages. Each test relies on inherited helpers: signIn, text, dart, im, waitFor, and the
 * received and events lists that collect what the app relays. Delivery is asynchronous, so every
 * check that depends on an incoming message or callback first polls with waitFor.
 */
package com.beltetor.cp

import android.app.NotificationManager
import android.content.Context
import android.os.Parcel
import com.alibaba.fastjson.JSON
import com.beltetor.cp.chat.data.event.HyOnMsgReceivedEvent
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.callback.HyNormalCallback
import com.beltetor.cp.hyim.model.convert.HyConvertHelper
import com.beltetor.cp.hyim.model.message.HyCustomMessage
import com.beltetor.cp.hyim.model.message.TextMessageContent
import com.beltetor.cp.hyim.model.message.VoiceMessageContent
import com.beltetor.cp.push.HGPushResultActivity
import com.beltetor.cp.push.HyPushReceiver
import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter
import com.cylarel.tuoglobalnotificationcenter.eventMode.TTuoEventMode
import com.igexin.sdk.PushManager
import io.rong.imlib.RongCloudServer
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ImPushTest : ImBase() {

    @Test
    fun connectsWithTheServersTokenAndDisconnectsOnLogout() {
        signIn()
        // Signing in must emit the connect event with state true before anything else is checked.
        assertEquals(mapOf("state" to true), events.first { it.first == "im_plugin_connect" }.second)
        // A successful unread-count query before logout shows the connection is usable, so the
        // later failure can only come from logging out.
        im<Int> { HyIMHelper.getInstance().getTotalUnreadCount(it) }
        dart("fp_flt_account_manager_plugin", "logout")
        var error: HyError? = null
        // After logout the same query has to fail, so the error is captured from onError and
        // polled for, because the callback arrives asynchronously.
        HyIMHelper.getInstance().getTotalUnreadCount(object : HyNormalCallback<Int> {
            override fun onSuccess(t: Int?) {}
            override fun onError(e: HyError?) { error = e }
        })
        waitFor { error != null }
        assertEquals(30001, error!!.errorCode)
    }

    @Test
    fun receivedMessagesAreRelayedAndVoiceIsMarkedUnplayed() {
        signIn()
        text(48, 42, "你好")
        waitFor { received.isNotEmpty() }
        assertEquals("你好", (received[0].content as TextMessageContent).content)
        assertTrue(events.any { it.first == "im_plugin_refresh" })
        // A voice message is published as raw JSON with remoteUrl and duration, so the test also
        // covers its conversion into VoiceMessageContent.
        RongCloudServer.publish("48", "42", "RC:HQVCMsg", JSON.toJSONString(mapOf("remoteUrl" to "file:///v.aac", "duration" to 3)))
        waitFor { received.size == 2 }
        val voice = received[1]
        assertTrue(voice.content is VoiceMessageContent)
        // The extra field is written some time after receipt, so the newest history message
        // (anchor -1, count 1) is polled until it has one.
        waitFor { im<List<HyMessage>> { HyIMHelper.getInstance().getHistoryMessages(HyConversation.Type.PRIVATE, "48", -1, 1, it) }!![0].extra != null }
        assertTrue(im<List<HyMessage>> { HyIMHelper.getInstance().getHistoryMessages(HyConversation.Type.PRIVATE, "48", -1, 1, it) }!![0].extra!!.contains("voiceUnPlay"))
    }

    @Test
    fun conversationsForDart() {
        signIn()
        // Removing the conversation first drops anything earlier tests left in it, so the unread
        // counts below start from a known base.
        dart("fp_flt_cache_plugin", "removeConversation", mapOf("targetId" to "48"))
        val before = dart("fp_flt_cache_plugin", "getTotalUnreadCount").value as Int
        text(48, 42, "一")
        text(48, 42, "二")
        text(51, 42, "三")
        waitFor { received.size == 3 }
        val list = JSON.parseObject(dart("fp_flt_cache_plugin", "getIMConversationList").value as String).getJSONArray("conversationList")
        // Conversations are ordered by latest message, so 51, which received the last text, comes
        // before 48.
        assertEquals(listOf("51", "48"), list.map { (it as Map<*, *>)["targetId"] }.take(2))
        assertEquals("三", list.getJSONObject(0).getString("msgContent"))
        // Two texts from 48 give its conversation an unread count of exactly 2.
        assertEquals(2, JSON.parseObject(dart("fp_flt_cache_plugin", "getIMConversation", mapOf("targetId" to "48")).value as String).getIntValue("unreadMessageCount"))
        val total = dart("fp_flt_cache_plugin", "getTotalUnreadCount").value as Int
        // Only a lower bound is checked because other conversations may also gain unread messages.
        assertTrue(total >= before + 2)
        assertEquals(true, dart("fp_flt_cache_plugin", "removeConversation", mapOf("targetId" to "48")).value)
        // Removing 48 takes exactly its two unread messages off the total, for example 7 becomes
        // 5.
        assertEquals(total - 2, dart("fp_flt_cache_plugin", "getTotalUnreadCount").value)
    }

    @Test
    fun historyPagesBackwardsAndUnreadClears() {
        signIn()
        (1..5).forEach { text(48, 42, "m$it") }
        waitFor { received.size == 5 }
        // Anchor -1 starts from the newest message, so a page of 2 holds m5 then m4, newest first.
        val first = im<List<HyMessage>> { HyIMHelper.getInstance().getHistoryMessages(HyConversation.Type.PRIVATE, "48", -1, 2, it) }!!
        assertEquals(listOf("m5", "m4"), first.map { (it.content as TextMessageContent).content })
        // Passing the oldest message of the previous page (m4) as the anchor returns the two
        // before it, m3 and m2, and leaves out the anchor itself.
        val next = im<List<HyMessage>> { HyIMHelper.getInstance().getHistoryMessages(HyConversation.Type.PRIVATE, "48", first[1].messageId!!, 2, it) }!!
        assertEquals(listOf("m3", "m2"), next.map { (it.content as TextMessageContent).content })
        val unread = im<Int> { HyIMHelper.getInstance().getTotalUnreadCount(it) }!!
        val unreadOf48 = im<Int> { HyIMHelper.getInstance().getUnreadCount(HyConversation.Type.PRIVATE, "48", it) }!!
        // At least five, since messages from earlier tests in this conversation may still be
        // unread.
        assertTrue(unreadOf48 >= 5)
        im<Boolean> { HyIMHelper.getInstance().clearMessagesUnreadStatus(HyConversation.Type.PRIVATE, "48", System.currentTimeMillis(), it) }
        // Clearing up to the current time removes exactly 48's unread messages from the total.
        assertEquals(unread - unreadOf48, im<Int> { HyIMHelper.getInstance().getTotalUnreadCount(it) })
    }

    @Test
    fun conversionKeepsValuesBothWays() {
        // The conversion checks need no sign-in and run on the helper alone.
        val helper = HyConvertHelper.getInstance()
        assertEquals(Conversation.ConversationType.PRIVATE, helper.obtainHyConversationType(HyConversation.Type.PRIVATE))
        assertEquals(HyConversation.Type.SYSTEM, helper.obtainConversationType(Conversation.ConversationType.SYSTEM))
        assertNull(helper.obtainMessage("not a message"))
        assertNull(helper.obtainHyConversationType(null))
        // Converting a HyConversation back gives a RongCloud Conversation that keeps the target
        // id.
        val back = helper.obtainHyConversation(HyConversation(HyConversation.Type.PRIVATE, targetId = "48", senderUserId = "42")) as Conversation
        assertEquals("48", back.targetId)
        // a custom message without extra values: getValue answers null, and a parcel reads on past it
        val custom = HyCustomMessage()
        assertNull(custom.getValue<Any>(HyCustomMessage.ValueKey.VOICE_CHAT_ID))
        val parcel = Parcel.obtain()
        custom.writeToParcel(parcel, 0)
        // A sentinel string written after the message lets the test confirm that the parcel
        // constructor reads exactly as much as writeToParcel wrote.
        parcel.writeString("next")
        parcel.setDataPosition(0)
        HyCustomMessage(parcel)
        assertEquals("next", parcel.readString())
    }

    @Test
    fun aPushedPayloadIsNotifiedAndItsLinkOpens() {
        signIn()
        // The shadow of the notification manager collects every notification the receiver posts.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // There are two payloads with different routes, one to a plain page and one to a chat room
        // carrying a user id, so the test can check that each tap keeps its own link.
        for ((content, link) in listOf("今晚有新主播" to "bc://hu/chat/fake", "新消息" to "bc://hu/chat/room?chatUserId=48")) {
            val payload = JSON.toJSONString(mapOf("title" to "活动", "content" to content, "routeUrl" to link))
            // The intent returned for the alias push is handed to HyPushReceiver as a service
            // start command, as the push SDK would deliver it.
            val intent = PushManager.getInstance().pushToAlias("42", payload.toByteArray())!!
            Robolectric.buildService(HyPushReceiver::class.java, intent).create().startCommand(0, 1)
            // Notifications are matched by content text because both payloads share the same
            // title.
            waitFor(20) { notifications.allNotifications.any { shadowOf(it).contentText == content } }
        }
        // each notification opens its own link
        val taps = notifications.allNotifications.associate { shadowOf(it).contentText to shadowOf(it.contentIntent).savedIntents.last() }
        // The link is carried under the extra key routerUrl, although the payload field is
        // routeUrl.
        assertEquals("bc://hu/chat/room?chatUserId=48", taps["新消息"]!!.getStringExtra("routerUrl"))
        val tap = taps["今晚有新主播"]!!
        startedPages()
        // Replaying the tap's intent into HGPushResultActivity routes its link, which must start
        // FakeActivity.
        Robolectric.buildActivity(HGPushResultActivity::class.java, tap).setup()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(com.beltetor.cp.chat.FakeActivity::class.java.name, started().component!!.className)
    }
}
