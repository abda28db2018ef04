/*
 * Builds an image entry from an ImageMessageContent by copying its local path, thumbnail and media
 * URIs and its parsed extra info onto the base fields. These conversions never set size. Equality
 * covers only the constructor fields.
 */
package com.beltetor.cp.chat.data.model.message

import android.net.Uri
import android.util.Size

import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.message.ImageMessageContent

data class ImageMessageModel(
    var path: Uri? = null,
    var thumbUri: Uri? = null,
    var mediaUri: Uri? = null,
    var extraInfo: ExtraInfoList? = null,
    var size: Size? = null
) : BaseMessageModel() {

    override fun convert(msg: HyMessage?) {
        super.convert(msg)
        val content = msg?.content ?: return
        if (content is ImageMessageContent) {
            path = content.mLocalPath
            thumbUri = content.mThumbUri
            mediaUri = content.mMediaUrl
            extraInfo = ExtraInfoList.parseExtraInfo(content.mExtra)
        }
    }

    /**
     * super.convert(msg, chatInfo) already reaches this class's convert(msg) through virtual
     * dispatch, so this call copies the content fields a second time.
     */
    override fun convert(msg: HyMessage?, chatInfo: ChatInfoModel?) {
        super.convert(msg, chatInfo)
        convert(msg)
    }
}
