/*
 * Hosts the voice-message recorder. ChatRecordView moves through states, and each state it enters
 * is mapped onto a call on the HyVoiceRecord singleton. Recording writes into the activity's
 * external cache directory. Pause stops capture and playback without deleting the file, while Init
 * and Cancel release everything. On Finish the recording is released, and its path is posted on
 * the event bus as a VoiceMsgEvent together with the duration measured by the view.
 */
package com.beltetor.cp.chat.ui.voice

import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.event.VoiceMsgEvent
import com.beltetor.cp.chat.ui.base.BaseFragment
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.widget.ChatRecordView

class VoiceFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.ct_fragment_voice
    }

    override fun init() {
        // Throws NullPointerException before any listener is set if there is no activity or no
        // external cache directory.
        val recordPath = getAct()?.externalCacheDir?.absolutePath ?: throw NullPointerException()
        findView<ChatRecordView>(R.id.ct_fragment_voice_view).apply {
            onStateChangeListener = (object : ChatRecordView.OnStateChangedListener {
                override fun onStateChanged(state: ChatRecordView.State) {
                    when (state) {
                        ChatRecordView.State.Init -> {
                            HyVoiceRecord.instance.release()
                        }
                        ChatRecordView.State.Recording -> {
                            HyVoiceRecord.instance.startRecord(recordPath)
                        }
                        ChatRecordView.State.Pause -> {
                            HyVoiceRecord.instance.stop()
                        }
                        ChatRecordView.State.Playing -> {
                            HyVoiceRecord.instance.startPlay(onAction = { findView<ChatRecordView>(R.id.ct_fragment_voice_view).switchState(ChatRecordView.State.Playing) }, onStop = { findView<ChatRecordView>(R.id.ct_fragment_voice_view).switchState(ChatRecordView.State.Playing) })
                        }
                        ChatRecordView.State.Finish -> {
                            // Capture is stopped before the path is read and posted, so the posted
                            // file is no longer being written.
                            HyVoiceRecord.instance.release()
                            val currentPath = HyVoiceRecord.instance.getCurrentPath()
                            // The duration comes from the view, not from
                            // HyVoiceRecord.getCurrentDuration.
                            val duration = findView<ChatRecordView>(R.id.ct_fragment_voice_view).getDuration()
                            EventBusUtils.post(VoiceMsgEvent(currentPath, duration))
                        }
                        ChatRecordView.State.Cancel -> {
                            HyVoiceRecord.instance.release()
                        }
                    }
                }
            })
        }
    }

    companion object {
        fun newInstance(): VoiceFragment {
            return VoiceFragment()
        }
    }

}
