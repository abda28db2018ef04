/*
 * base for tests that need the IM side. Before each test it records every event the global
 * notification center fires and every message the event bus delivers, so tests can wait on either.
 * signIn() starts MainActivity, logs in and waits for the IM connect event. text() publishes a
 * message on the fake cloud server, and im() turns an IM callback call into a blocking call that
 * returns its result.
 */
package com.beltetor.cp

import android.app.NotificationManager
import android.content.Context
import com.alibaba.fastjson.JSON
import com.beltetor.cp.chat.data.event.HyOnMsgReceivedEvent
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.callback.HyNormalCallback
import com.beltetor.cp.hyim.model.convert.HyConvertHelper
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

/** the IM side of the app, signed in as user 42, with what it hears recorded */
abstract class ImBase : AppTest() {
    /**
     * name and info of each notification-center event, in arrival order; signIn() waits on it.
     */
    protected val events = mutableListOf<Pair<String, Map<String, Any>?>>()
    protected val received = mutableListOf<HyMessage>()

    @Before
    fun listen() {
        TuoNotificationCenter.registerMode(object : TTuoEventMode {
            override fun onEvent(eventName: String, info: MutableMap<String, Any>?, code: Int) {
                events.add(eventName to info)
            }

            override fun onEventName(): Array<String>? = null
        })
        // registering this object lets onReceived below get message events.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onReceived(event: HyOnMsgReceivedEvent) {
        // events without a message are skipped.
        event.message?.let { received.add(it) }
    }

    protected fun text(from: Long, to: Long, text: String) =
        RongCloudServer.publish("$from", "$to", "RC:TxtMsg", JSON.toJSONString(mapOf("content" to text)))

    /**
     * waits until onSuccess runs and returns its value, which may be null; onError throws an
     * AssertionError carrying the error's text.
     */
    protected fun <T> im(call: (HyNormalCallback<T>) -> Unit): T? {
        var done = false
        var result: T? = null
        call(object : HyNormalCallback<T> {
            override fun onSuccess(t: T?) {
                result = t
                done = true
            }

            override fun onError(e: HyError?) = throw AssertionError("$e")
        })
        waitFor { done }
        return result
    }

    protected lateinit var main: org.robolectric.android.controller.ActivityController<MainActivity>

    /** the IM cloud keeps what earlier tests sent: each test reads what its own messages change */
    protected fun signIn(userId: Long = 42) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        login(userId)
        // signing in is complete only once the connect event has been heard.
        waitFor { events.any { it.first == "im_plugin_connect" } }
    }
}
