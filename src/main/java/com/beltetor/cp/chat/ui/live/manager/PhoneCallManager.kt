/*
 * Ends the active voice call when the phone rings or is off the hook. The listener reads the
 * current call id on each state change, not at init, so one registration covers every later call.
 * It sends the end request and ignores its outcome, then ends the call locally at once.
 */
package com.beltetor.cp.chat.ui.live.manager

import android.app.Application
import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.beltetor.cp.chat.data.model.request.VoiceEndInfoModel
import com.beltetor.cp.chat.data.net.HyRequest
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest

/**
 * 语音通话中来了电话（响铃或接通），结束语音通话
 */
object PhoneCallManager {

    private var application: Application? = null

    fun init(application: Application) {
        // A repeat call with the same Application does nothing; a different one adds another
        // listener.
        if (this.application === application) return
        this.application = application
        val telephony = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephony.listen(object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                val voiceChatId = HyLiveManager.voiceInfo?.voiceChatId
                // Only the idle state is skipped, so both ringing and off-hook end the call.
                if (state == TelephonyManager.CALL_STATE_IDLE || voiceChatId == null) return
                HyRequest.voiceChatEndRequest(AccountManager.getInstance().userId, voiceChatId, object : TuoRequest.RequestResult<VoiceEndInfoModel> {
                    override fun onResponse(response: VoiceEndInfoModel?) {}

                    override fun onFailure(e: TuoThrowable?) {}
                })
                HyLiveManager.onClose()
            }
        }, PhoneStateListener.LISTEN_CALL_STATE)
    }
}
