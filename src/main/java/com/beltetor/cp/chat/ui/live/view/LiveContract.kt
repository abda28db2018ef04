/*
 * Pairs the live screen's presenter actions with the view callbacks that LivePresenter reports
 * results through.
 */
package com.beltetor.cp.chat.ui.live.view

import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceEndInfoModel
import com.beltetor.cp.chat.ui.base.mvp.BaseView

class LiveContract {

    interface ILivePresenter {
        fun endVoice()
        fun stopVoice()

        fun getChatInfo(targetId: Long)
    }

    interface LiveView : BaseView {
        /**
         * info is null after stopVoice and holds the server summary after endVoice.
         */
        fun onVoiceEnded(info: VoiceEndInfoModel?)
        fun updateChatInfo(chatInfo: ChatInfoModel)
    }
}
