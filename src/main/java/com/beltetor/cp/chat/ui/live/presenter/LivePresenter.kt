/*
 * Drives the live voice chat screen. Each method reads the signed-in user id from AccountManager,
 * sends one HyRequest call and reports the outcome through the view. stopVoice and endVoice both
 * end in view.onVoiceEnded: stopVoice passes null, while endVoice passes the server's end summary.
 * getChatInfo keeps the returned ChatInfoModel on the presenter before handing it to the view.
 * Failures are logged and their message shown, and the view is always reached through a null-safe
 * call.
 */
package com.beltetor.cp.chat.ui.live.presenter

import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceEndInfoModel
import com.beltetor.cp.chat.data.net.HyRequest
import com.beltetor.cp.chat.ui.base.mvp.BasePresenter
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.ui.live.view.LiveContract
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest
import com.beltetor.tuolog.TuoLogUtil

class LivePresenter : BasePresenter<LiveContract.LiveView>(), LiveContract.ILivePresenter {


    override fun stopVoice() {
        val fromUserId = AccountManager.getInstance().userId
        // With no voice session or no chat id this returns at once, so no request is sent and the
        // view hears nothing.
        val voiceChatId = HyLiveManager.voiceInfo?.voiceChatId ?: return
        HyRequest.voiceChatStopRequest(fromUserId, voiceChatId, object : TuoRequest.RequestResult<Boolean> {
            override fun onFailure(exception: TuoThrowable?) {
                TuoLogUtil.e(exception?.message)
                view?.showMessages(exception?.message)
            }

            override fun onResponse(result: Boolean?) {
                // The Boolean result is never inspected, so any response counts as ended.
                view?.onVoiceEnded(null)
            }

        })
    }

    override fun endVoice() {
        val fromUserId = AccountManager.getInstance().userId
        val voiceChatId = HyLiveManager.voiceInfo?.voiceChatId ?: return
        HyRequest.voiceChatEndRequest(fromUserId, voiceChatId, object : TuoRequest.RequestResult<VoiceEndInfoModel> {
            override fun onFailure(exception: TuoThrowable?) {
                TuoLogUtil.e(exception?.message)
                view?.showMessages(exception?.message)
            }

            override fun onResponse(result: VoiceEndInfoModel?) {
                view?.onVoiceEnded(result)
            }
        })
    }

    override fun getChatInfo(targetId: Long) {
        // The try only catches exceptions thrown synchronously by the user id lookup or the
        // request call; the text shown is the exception's toString, which includes its class name.
        try {
            val userId = AccountManager.getInstance().userId
            HyRequest.chatInfoRequest(userId, targetId, object : TuoRequest.RequestResult<ChatInfoModel> {
                override fun onFailure(exception: TuoThrowable?) {
                    TuoLogUtil.e(exception?.message)
                    view?.showMessages(exception?.message)
                }

                override fun onResponse(result: ChatInfoModel?) {
                    // A null result leaves chatInfo and the view unchanged, with no message shown.
                    if (result != null) {
                        // Stored before the view update so presenter state matches what the view
                        // displays.
                        this@LivePresenter.chatInfo = result
                        view?.updateChatInfo(result)
                    }
                }
            })

        } catch (e: Exception) {
            TuoLogUtil.e(e.toString())
            view?.showMessages(e.toString())
        }
    }
}
