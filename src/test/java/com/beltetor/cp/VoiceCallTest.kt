/*
 * Tests the one-to-one voice call against the test backend: incoming and outgoing calls,
 * minimizing to a floating bubble, ending, refusing, cancelling, a low-balance warning, session
 * expiry, phone interruption and the message-type protocol of HyLiveManager. The peer helper logs
 * the other user into the backend, and its posts drive the call from that side, while the app
 * under test reacts through IM messages. LiveActivity screens are built from started intents and
 * recorded, so teardown can end the call and destroy them after each test.
 */
package com.beltetor.cp

import android.content.Context
import android.media.AudioManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.event.LiveEvent
import com.beltetor.cp.chat.ui.fragment.LiveFragmentFactory
import com.beltetor.cp.chat.ui.live.fragment.CallSenderFragment
import com.beltetor.cp.chat.ui.live.LiveActivity
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.HyCommonUtil
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent
import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter
import com.cylarel.tuoglobalnotificationcenter.events.TuoGlobalEvent
import com.lzf.easyfloat.EasyFloat
import im.zego.zegoexpress.ZegoExpressEngine
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

class VoiceCallTest : ImBase() {
    /**
     * Used only by peer to reach the backend as the other party.
     */
    private val http = OkHttpClient()
    /**
     * Each read calls createEngine with the same arguments, and the tests read the room and stream
     * ids through it.
     */
    private val engine get() = ZegoExpressEngine.createEngine(0, "", false, null, app, null)

    /** the other side of the call, speaking to the backend as its own user */
    private fun peer(userId: Long): (String, Map<String, Any>) -> Any? {
        // Posts JSON to the backend, adds a Bearer header only when a token is given, and parses
        // the reply as a JSON object. The leading slash is trimmed because the path is appended
        // directly to backend.url().
        fun post(path: String, body: Map<String, Any>, token: String?) = JSON.parseObject(http.newCall(Request.Builder()
            .url(backend.url() + path.trimStart('/')).post(RequestBody.create(MediaType.get("application/json"), JSON.toJSONString(body)))
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()).execute().body()!!.string())
        // Logs in with the password grant, using the user id as username, and takes the token from
        // res.oAuth2AccessToken.access_token.
        val token = post("/oauth/token", mapOf("grant_type" to "password", "username" to userId, "password" to "123456"), null)
            .getJSONObject("res").getJSONObject("oAuth2AccessToken").getString("access_token")
        // The returned function keeps the token and gives back only the res field of each answer.
        return { path, body -> post(path, body, token).get("res") }
    }

    @Before
    fun overlaysAllowed() {
        // The call bubbles and the answer dialog are floating windows, which need the overlay
        // permission.
        ShadowSettings.setCanDrawOverlays(true)
    }

    /**
     * Every LiveActivity built by a test, so hangUp can destroy it.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<LiveActivity>>()

    /** the call ends and its screens go, as a device destroys a finished activity */
    @After
    fun hangUp() {
        HyLiveManager.onClose()
        screens.forEach { it.pause().stop().destroy() }
    }

    private fun liveScreen(): LiveActivity {
        // Waits until the app starts LiveActivity, then builds that very intent and records the
        // controller for teardown.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == LiveActivity::class.java.name }
        return Robolectric.buildActivity(LiveActivity::class.java, started()).setup().also { screens.add(it) }.get()
    }

    /** 42 calls 48 as the chat room's voice button does */
    private fun callFrom42To48(): LiveActivity {
        signIn(42)
        // The block is the call as the chat room starts it, through a ChatPresenter aimed at 48.
        HyLiveManager.startVoice("48") {
            com.beltetor.cp.chat.ui.chat.presenter.ChatPresenter().apply { setTargetId("48") }.startVoiceChat()
        }
        return liveScreen()
    }

    private fun fragment(live: LiveActivity, type: LiveFragmentFactory.Type) = LiveFragmentFactory.getInflatedFragment(live, type)

    @Test
    fun anIncomingCallIsAnsweredTimedMutedAndHungUpByTheCaller() {
        signIn(48)
        val caller = peer(42)
        // The caller creates the voice chat on the backend, and its id names the room and streams
        // checked below.
        val voiceChatId = (caller("/voicechat", mapOf("fromUserId" to 42, "toUserId" to 48)) as JSONObject).getLong("voiceChatId")
        waitFor { EasyFloat.appFloatIsShow("接听") }
        val answer = EasyFloat.getAppFloatView("接听")!!
        assertEquals(listOf("阿木", "10柚汁/分钟"), texts(answer))
        answer.findViewById<View>(R.id.ct_dialog_answer_iv_answer).performClick()
        // Room and stream names derive from the id: for id 7 the room is stream-room7, 48
        // publishes stream7-48 and plays stream7-42.
        waitFor { engine.roomID == "stream-room$voiceChatId" }
        assertEquals("stream$voiceChatId-48", engine.publishingStreamID)
        assertEquals(setOf("stream$voiceChatId-42"), engine.playingStreamIDs)
        // Answering removes the incoming-call bubble.
        assertFalse(EasyFloat.appFloatIsShow("接听"))

        // Only after the caller confirms the connection does the app open the live screen.
        caller("/voicechat/confirmConnection", mapOf("userId" to 42, "voiceChatId" to voiceChatId))
        val live = liveScreen()
        waitFor { fragment(live, LiveFragmentFactory.Type.CallReceiver)?.view != null }
        val screen = fragment(live, LiveFragmentFactory.Type.CallReceiver)!!.requireView()
        waitFor { screen.findViewById<TextView>(R.id.ct_dial_receiver_tv_income).text.isNotEmpty() }
        assertEquals("已获得收益 10柚汁", screen.findViewById<TextView>(R.id.ct_dial_receiver_tv_income).text)
        // The timer has just started, so it reads 00:0 followed by a single-digit second.
        assertTrue(screen.findViewById<TextView>(R.id.ct_dial_receiver_tv_time).text.startsWith("00:0"))
        // The low-balance warning stays hidden for this caller; the test with caller 52 expects it
        // shown.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ct_dial_receiver_ll_warn).visibility)

        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        screen.findViewById<View>(R.id.ct_dial_tv_mute_mic).performClick()
        // Muting and the speaker button act on the system AudioManager, which the shadow reflects.
        assertTrue(audio.isMicrophoneMute)
        screen.findViewById<View>(R.id.ct_dial_tv_speakerphone).performClick()
        assertTrue(audio.isSpeakerphoneOn)

        // When the caller closes the call, the screen finishes, the manager leaves the chatting
        // state and the engine leaves its room.
        caller("/voicechat/close", mapOf("userId" to 42, "voiceChatId" to voiceChatId))
        waitFor { live.isFinishing }
        assertFalse(HyLiveManager.isChatting())
        assertEquals(null, engine.roomID)
        // its page without its view hears no more events
        val page = fragment(live, LiveFragmentFactory.Type.CallReceiver)!!
        // Detaching removes the fragment's view, which must unregister it from EventBus.
        live.supportFragmentManager.beginTransaction().detach(page).commitNow()
        assertFalse(EventBus.getDefault().isRegistered(page))
    }

    @Test
    fun anOutgoingCallDialsShowsThePhotosAndEndsAfterConfirming() {
        val live = callFrom42To48()
        assertTrue(fragment(live, LiveFragmentFactory.Type.Dial) != null)
        // The id the backend gave the outgoing call, needed for the callee's requests.
        val voiceChatId = HyLiveManager.voiceInfo!!.voiceChatId!!

        // minimized to the bubble and back
        EventBusUtils.post(LiveEvent(LiveEvent.Type.Minimize))
        // Minimizing finishes the screen and shows the call bubble; tapping its icon starts a new
        // LiveActivity.
        assertTrue(live.isFinishing)
        assertTrue(EasyFloat.appFloatIsShow("通话"))
        EasyFloat.getAppFloatView("通话")!!.findViewById<View>(R.id.ct_dialog_call_iv_icon).performClick()
        val back = liveScreen()

        val callee = peer(48)
        // Once the callee accepts, 42 starts publishing its own stream.
        callee("/voicechat/accept", mapOf("userId" to 48, "voiceChatId" to voiceChatId))
        waitFor { engine.publishingStreamID == "stream$voiceChatId-42" }
        callee("/voicechat/confirmConnection", mapOf("userId" to 48, "voiceChatId" to voiceChatId))
        waitFor { fragment(back, LiveFragmentFactory.Type.CallSender)?.view != null }
        val photos = fragment(back, LiveFragmentFactory.Type.CallSender)!!.requireView()
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.ct_dial_sender_iv_target)
        // The sender screen lists two photos once the call is connected.
        waitFor { photos.adapter!!.itemCount == 2 }

        // Ending asks for confirmation first: a dialog with a question and two buttons.
        EventBusUtils.post(LiveEvent(LiveEvent.Type.CallToEnd))
        texts(ShadowDialog.getLatestDialog().window!!.decorView).let { assertEquals(listOf("确定结束语音通话？", "继续通话", "结束"), it) }
        // The fragment is kept before teardown so a timer tick can be sent to it after its screen
        // is gone.
        val sender = fragment(back, LiveFragmentFactory.Type.CallSender) as CallSenderFragment
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ct_dialog_tv_positive).performClick()
        waitFor { back.isFinishing && !HyLiveManager.isChatting() }
        // a last tick of the timer after the screen went
        screens.forEach { it.pause().stop().destroy() }
        screens.clear()
        // A late tick after destruction must not fail; idling the main looper runs anything the
        // tick posted.
        sender.onCountDownCallback(60, 0, 0, false)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    @Test
    fun aRefusedCallEndsTheCallersScreen() {
        val live = callFrom42To48()
        // The callee refusing on the backend ends the caller's screen and call.
        peer(48)("/voicechat/refuse", mapOf("userId" to 48, "voiceChatId" to HyLiveManager.voiceInfo!!.voiceChatId!!))
        waitFor { live.isFinishing && !HyLiveManager.isChatting() }
    }

    @Test
    fun aCancelledInviteGoesAwayAndALowBalanceCallerIsWarned() {
        signIn(48)
        // User 52 calls this time, a caller for whom the later warning is expected.
        val caller = peer(52)
        val first = (caller("/voicechat", mapOf("fromUserId" to 52, "toUserId" to 48)) as JSONObject).getLong("voiceChatId")
        waitFor { EasyFloat.appFloatIsShow("接听") }
        // Stopping the invite removes the bubble and leaves no call in progress.
        caller("/voicechat/stop", mapOf("userId" to 52, "voiceChatId" to first))
        waitFor { !EasyFloat.appFloatIsShow("接听") && !HyLiveManager.isChatting() }

        val second = (caller("/voicechat", mapOf("fromUserId" to 52, "toUserId" to 48)) as JSONObject).getLong("voiceChatId")
        waitFor { EasyFloat.appFloatIsShow("接听") }
        EasyFloat.getAppFloatView("接听")!!.findViewById<View>(R.id.ct_dialog_answer_iv_answer).performClick()
        // Waits until the answered call is the second one and the engine has joined a room before
        // confirming.
        waitFor { HyLiveManager.getVoiceInfo()?.voiceChatId == second && engine.roomID != null }
        caller("/voicechat/confirmConnection", mapOf("userId" to 52, "voiceChatId" to second))
        val live = liveScreen()
        waitFor { fragment(live, LiveFragmentFactory.Type.CallReceiver)?.view?.findViewById<View>(R.id.ct_dial_receiver_ll_warn)?.visibility == View.VISIBLE }
    }

    @Test
    fun anExpiredSessionOrAPhoneCallEndsTheCall() {
        signIn(48)
        val caller = peer(42)
        caller("/voicechat", mapOf("fromUserId" to 42, "toUserId" to 48))
        waitFor { HyLiveManager.isChatting() }
        // The user_invalid_401 global event, as sent for an expired session, ends the call.
        TuoNotificationCenter.getInstance().postEvent(TuoGlobalEvent("user_invalid_401", null, 0))
        waitFor { !HyLiveManager.isChatting() }

        caller("/voicechat", mapOf("fromUserId" to 42, "toUserId" to 48))
        waitFor { HyLiveManager.isChatting() }
        // An incoming phone call, seen as the ringing state, ends the voice call too.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING)
        waitFor { !HyLiveManager.isChatting() }
    }

    @Test
    fun theProtocolMovesTheCallByMessageType() {
        signIn(48)
        // Feeds IM custom messages straight into the manager. Type 1 starts an incoming call from
        // 42, so this side is not the sender.
        fun invite(id: Int) = HyLiveManager.voiceChatImCallback(HyCustomMessageContent(messageType = 1, voiceChatId = id, fromUserId = 42, fromUserNick = "阿木"))
        invite(901)
        assertTrue(HyLiveManager.isChatting())
        assertFalse(HyLiveManager.isSender())
        // a message about another call changes nothing; a second invite while in a call is ignored
        HyLiveManager.voiceChatImCallback(HyCustomMessageContent(messageType = 6, voiceChatId = 902))
        invite(903)
        assertEquals(901L, HyLiveManager.voiceInfo!!.voiceChatId)
        // Type 14 for the current call ends it, and so does type 4 for a call just invited.
        HyLiveManager.voiceChatImCallback(HyCustomMessageContent(messageType = 14, voiceChatId = 901))
        assertFalse(HyLiveManager.isChatting())
        invite(904)
        HyLiveManager.voiceChatImCallback(HyCustomMessageContent(messageType = 4, voiceChatId = 904))
        assertFalse(HyLiveManager.isChatting())
        // Seconds format as mm:ss, gaining an unpadded hour part past an hour: 65 gives 01:05,
        // 3665 gives 1:01:05, and null gives 00:00.
        assertEquals("01:05", HyCommonUtil.Time.getTimeBySecond(65))
        assertEquals("1:01:05", HyCommonUtil.Time.getTimeBySecond(3665))
        assertEquals("00:00", HyCommonUtil.Time.getTimeBySecond(null))
    }
}
