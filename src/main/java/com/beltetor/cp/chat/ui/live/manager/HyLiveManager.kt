/*
 * Singleton that runs one voice call at a time, keyed by voiceInfo.voiceChatId. An invitation
 * message fills voiceInfo and shows the answer dialog; accepting, or an accept message, joins the
 * audio room and starts the heartbeat. Each heartbeat reply picks the screen and, while the call
 * is live, restarts a one-second ticker that counts down from the server's numbers; polling
 * repeats every 10 s until a close status. IM messages, heartbeat replies and end all check or
 * clear the same voiceInfo, and registered callbacks get errors, ticks and the end.
 */
package com.beltetor.cp.chat.ui.live.manager

import android.os.Handler
import android.os.Looper
import android.view.View

import com.beltetor.cp.chat.data.enum_.FailCode
import com.beltetor.cp.chat.data.model.request.VoiceChatStatus
import com.beltetor.cp.chat.data.model.request.VoiceHeartInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceInfoModel
import com.beltetor.cp.chat.data.net.HyRequest
import com.beltetor.cp.chat.ui.fragment.LiveFragmentFactory
import com.beltetor.cp.chat.ui.live.LiveActivity
import com.beltetor.cp.chat.ui.live.LiveAnswerCallDialog
import com.beltetor.cp.chat.util.manager.HyDialogManager
import com.beltetor.cp.hyim.model.message.HyCustomMessage
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest

import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.entity.ZegoUser

/**
 * 语音通话：邀请、接听、心跳、计时、音频，和服务端通过自定义消息推进通话状态
 */
object HyLiveManager {

    interface Callback {
        fun showErrorMessage(e: String?)
        fun showErrorDialog(failCode: FailCode)
        fun onHeartBeatCallback(info: VoiceHeartInfoModel?)
        fun onVoiceEnded()

        /**
         * 通话秒数、收益、余额还够的秒数、是否提醒余额不足
         */
        fun onCountDownCallback(currentTime: Long?, earn: Long?, warnTimeMill: Long?, warnShow: Boolean?)
    }

    /**
     * Poll period in milliseconds.
     */
    private const val HEARTBEAT_INTERVAL = 10_000L

    /**
     * 余额只够这么多秒时提醒
     */
    private const val WARN_SECONDS = 180L

    private const val ZEGO_APP_ID = 0L
    private const val ZEGO_APP_SIGN = "YOUR_ZEGO_APP_SIGN"

    @JvmField
    var voiceInfo: VoiceInfoModel? = null

    /**
     * Null until a heartbeat first shows a screen; show reads it to choose between starting
     * LiveActivity and updating the dialog.
     */
    var currentFragmentType: LiveFragmentFactory.Type? = null

    private val callbacks = mutableListOf<Callback>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last heartbeat with status ING; the ticker counts from its values and stops once it is null.
     */
    private var heart: VoiceHeartInfoModel? = null
    /**
     * Seconds since that heartbeat, reset to 0 on each ING reply, so every poll re-syncs the
     * countdown.
     */
    private var ticks = 0L
    private var warned = false
    private var speakerOn = false

    /**
     * Created on first use, by joining a room, a mic or speaker toggle, or end with a stream room.
     */
    private val engine by lazy {
        ZegoExpressEngine.createEngine(ZEGO_APP_ID, ZEGO_APP_SIGN, false, ZegoScenario.COMMUNICATION, AppHolder.getApplication(), null)
    }

    private val heartbeat = Runnable { sendHeartbeatRequest() }

    private val ticker = object : Runnable {
        override fun run() {
            val info = heart ?: return
            // With remainingTime 185, after five ticks remaining is 180 and warn becomes true; the
            // dialog appears once per call, and only for the caller.
            val remaining = maxOf(0L, (info.remainingTime ?: 0) - ticks)
            val warn = remaining <= WARN_SECONDS
            if (warn && !warned && isSender()) {
                warned = true
                HyDialogManager.showCashNotEnoughChattingDialog()
            }
            eachCallback { it.onCountDownCallback((info.voiceChatDuration ?: 0) + ticks, info.earn, remaining, warn) }
            ticks++
            if (remaining == 0L) sendHeartbeatRequest() else handler.postDelayed(this, 1000)
        }
    }

    /**
     * A callback may unregister itself while it is called, so the list is copied first.
     */
    private fun eachCallback(action: (Callback) -> Unit) = callbacks.toList().forEach(action)

    fun registerLiveCallback(callback: Callback) {
        // Registering the same callback twice has no effect.
        if (callback !in callbacks) callbacks.add(callback)
    }

    fun unregisterLiveCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    fun getVoiceInfo() = voiceInfo

    fun setVoiceInfo(info: VoiceInfoModel?) {
        voiceInfo = info
    }

    fun isChatting() = voiceInfo?.voiceChatId != null

    fun isSender() = voiceInfo?.fromUserId == AccountManager.getInstance().userId

    /**
     * 不在通话中才发起
     */
    fun startVoice(targetId: String?, onStart: () -> Unit) {
        // A null target returns without calling onStart or reporting anything.
        targetId ?: return
        if (isChatting()) {
            eachCallback { it.showErrorMessage("正在语音通话中") }
        } else {
            onStart()
        }
    }

    /**
     * 查询通话状态，通话进行中每 10 秒一次
     */
    fun sendHeartbeatRequest() {
        // Drops a pending poll so an immediate request does not run alongside a scheduled one.
        handler.removeCallbacks(heartbeat)
        val voiceChatId = voiceInfo?.voiceChatId ?: return
        HyRequest.voiceChatHeartRequest(AccountManager.getInstance().userId, voiceChatId, object : TuoRequest.RequestResult<VoiceHeartInfoModel> {
            override fun onResponse(info: VoiceHeartInfoModel?) {
                // The id is captured before the request, so a reply that arrives after end or for
                // an older call is ignored.
                if (voiceInfo?.voiceChatId == voiceChatId) onHeartbeat(info)
            }

            override fun onFailure(e: TuoThrowable?) {
                eachCallback { it.showErrorMessage(e?.message) }
                // Failures retry after 10 s, but only while the same call is still current.
                if (voiceInfo?.voiceChatId == voiceChatId) handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL)
            }
        })
    }

    private fun onHeartbeat(info: VoiceHeartInfoModel?) {
        eachCallback { it.onHeartBeatCallback(info) }
        when (info?.chatStatus) {
            VoiceChatStatus.WAIT_THROUGH -> show(LiveFragmentFactory.Type.Dial)
            VoiceChatStatus.ING -> {
                show(if (isSender()) LiveFragmentFactory.Type.CallSender else LiveFragmentFactory.Type.CallReceiver)
                heart = info
                ticks = 0
                // Removing before posting keeps a single ticker running and restarts it at once
                // from the new values.
                handler.removeCallbacks(ticker)
                handler.post(ticker)
            }
            VoiceChatStatus.CLOSE, VoiceChatStatus.EXCEPTION -> {
                end()
                // Returning here skips the reschedule below, so polling stops after a close.
                return
            }
            null -> {
            }
        }
        // Waiting, live and null statuses all keep polling.
        handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL)
    }

    /**
     * 第一次进入通话时打开通话界面；最小化时只更新悬浮窗
     */
    private fun show(type: LiveFragmentFactory.Type) {
        // Only the first screen starts LiveActivity; later ones only switch the floating dialog
        // between waiting and talking.
        val first = currentFragmentType == null
        currentFragmentType = type
        if (first) LiveActivity.start(type) else LiveAnswerCallDialog.setupCallViewState(type == LiveFragmentFactory.Type.Dial)
    }

    private fun joinRoom() {
        val info = voiceInfo ?: return
        engine.loginRoom(info.streamRoomId, ZegoUser(AccountManager.getInstance().userId.toString()))
        // Each side publishes its own stream id and plays the other's, chosen by whether this user
        // is the caller.
        engine.startPublishingStream(if (isSender()) info.fromUserStreamId else info.toUserStreamId)
        engine.startPlayingStream(if (isSender()) info.toUserStreamId else info.fromUserStreamId, null)
    }

    fun isMuteMic() = engine.isMicrophoneMuted

    fun muteMicrophone() = engine.muteMicrophone(!isMuteMic())

    fun isSpeakerphoneOn() = speakerOn

    fun speakerphone() {
        speakerOn = !speakerOn
        engine.setAudioRouteToSpeaker(speakerOn)
    }

    /**
     * 最小化后的通话悬浮窗，拨号中显示等待
     */
    fun showCallDialog(url: String?, onClick: View.OnClickListener) {
        LiveAnswerCallDialog.showCallDialog(url, currentFragmentType == LiveFragmentFactory.Type.Dial, onClick)
    }

    /**
     * 服务端的通话消息：1邀请 2接受 3拒绝 4取消 5计时变更 6主动断开 11握手 12握手回执 13断开连接 14断开连接回执
     */
    fun voiceChatImCallback(content: HyCustomMessageContent) {
        // Invitations are handled before the filter below, since no call is active yet when one
        // arrives.
        if (content.messageType == HyCustomMessage.MessageType.SEND_VOICE_CHAT) {
            invited(content)
            return
        }
        // Drops messages for another call id, and all messages when no call is active.
        if (content.voiceChatId?.toLong() != voiceInfo?.voiceChatId || !isChatting()) return
        when (content.messageType) {
            2 -> {
                joinRoom()
                sendHeartbeatRequest()
            }
            3 -> {
                eachCallback { it.showErrorMessage("对方拒绝了语音通话") }
                end()
            }
            4, 14 -> end()
            6 -> {
                end()
                // The balance dialog is shown only when the message's fromUserId is this user.
                if (content.voiceChatCloseType == HyCustomMessage.CloseType.NOT_BALANCE_ENOUGH && isSenderOf(content)) {
                    HyDialogManager.showCashNotEnoughClosedDialog()
                }
            }
            5, 12 -> sendHeartbeatRequest()
            // The response is ignored; a failure is still reported through result.
            11 -> HyRequest.confirmConnectionRequest(AccountManager.getInstance().userId, voiceInfo?.voiceChatId!!, result {})
            13 -> {
                eachCallback { it.showErrorMessage("对方连接已断开") }
                // Polling learns whether the call survived the disconnect.
                sendHeartbeatRequest()
            }
        }
    }

    private fun isSenderOf(content: HyCustomMessageContent) = content.fromUserId == AccountManager.getInstance().userId

    private fun invited(content: HyCustomMessageContent) {
        // An invitation during a call, or one without a chat id, is ignored.
        if (isChatting()) return
        val userId = AccountManager.getInstance().userId
        val voiceChatId = content.voiceChatId?.toLong() ?: return
        // This user becomes toUserId, so isSender is false on the receiving side.
        voiceInfo = VoiceInfoModel(
            chatRoomId = content.voiceChatRoomId, fromUserId = content.fromUserId, fromUserStreamId = content.fromUserStreamId,
            streamRoomId = content.streamRoomId, toUserId = userId, toUserStreamId = content.toUserStreamId, voiceChatId = voiceChatId
        )
        LiveAnswerCallDialog.showAnswerCallDialog(content.fromUserAvatar, content.fromUserNick, "${content.voiceUnitPrice}", {
            HyRequest.voiceChatAcceptRequest(userId, voiceChatId, result { info ->
                if (info?.success == false) {
                    info.failCode?.let { code -> eachCallback { it.showErrorDialog(code) } }
                    end()
                } else {
                    joinRoom()
                    sendHeartbeatRequest()
                }
            })
        }, {
            // end runs only once the refuse request answers; a failed request shows the error and
            // leaves the call state as it was.
            HyRequest.voiceChatRefuseRequest(userId, voiceChatId, result { end() })
        })
    }

    /**
     * Wraps a lambda as a request result whose failures go to every callback's showErrorMessage.
     */
    private fun <T> result(onResponse: (T?) -> Unit) = object : TuoRequest.RequestResult<T> {
        override fun onResponse(response: T?) = onResponse(response)

        override fun onFailure(e: TuoThrowable?) {
            eachCallback { it.showErrorMessage(e?.message) }
        }
    }

    private fun end() {
        handler.removeCallbacks(heartbeat)
        handler.removeCallbacks(ticker)
        // Logs out before voiceInfo is cleared, because the room id comes from it.
        voiceInfo?.streamRoomId?.let { engine.logoutRoom(it) }
        voiceInfo = null
        heart = null
        currentFragmentType = null
        warned = false
        LiveAnswerCallDialog.dismissAll()
        // Callbacks are told last, so they already see no active call.
        eachCallback { it.onVoiceEnded() }
    }

    /**
     * 在本机结束通话
     */
    fun onClose() = end()
}
