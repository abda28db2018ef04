/*
 * Holds a voice chat message built from a HyMessage, with flags for playback state. The convert
 * methods copy the local path, duration, media URI and parsed extra info out of the voice content.
 */
package com.beltetor.cp.chat.data.model.message

import android.net.Uri

import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.message.VoiceMessageContent

data class VoiceMessageModel(
        var isPlaying: Boolean = false,
        var playStatus: Status = Status.UnPlay,

        var duration : Int ?= null,
        var path: Uri? = null,
        var mediaUri : Uri?= null,

        var extraInfo: ExtraInfoList? = null
): BaseMessageModel() {
    enum class Status{
        UnPlay,
        Playing,
        Played
    }

    /**
     * The voice fields change only when the content is a VoiceMessageContent, so a null message or
     * other content leaves them as they were.
     */
    override fun convert(msg: HyMessage?) {
        super.convert(msg)
        val content = msg?.content
        if (content is VoiceMessageContent) {
            path = content.mLocalPath
            duration = content.mDuration
            mediaUri = content.mMediaUrl
            extraInfo = ExtraInfoList.parseExtraInfo(content.mExtra)
        }
    }

    /**
     * Runs the base two-argument conversion first, then the one-argument override above, which
     * fills the voice fields.
     */
    override fun convert(msg: HyMessage?, chatInfo: ChatInfoModel?) {
        super.convert(msg, chatInfo)
        convert(msg)
    }
}
