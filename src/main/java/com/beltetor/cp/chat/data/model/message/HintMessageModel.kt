/*
 * Builds a hint entry from an InfoNotifyMessageContent by adding its text and parsed extra info to
 * the base fields. As a data class, its equality and copies cover only message and extraInfo, not
 * the inherited fields.
 */
package com.beltetor.cp.chat.data.model.message

import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.message.InfoNotifyMessageContent

data class HintMessageModel(
    var message: String? = null,
    var extraInfo: ExtraInfoList? = null
) : BaseMessageModel() {

    override fun convert(msg: HyMessage?) {
        super.convert(msg)
        val content = msg?.content ?: return
        // Other content types leave message and extraInfo unchanged.
        if (content is InfoNotifyMessageContent) {
            message = content.message
            extraInfo = ExtraInfoList.parseExtraInfo(content.extra)
        }
    }

    override fun convert(msg: HyMessage?, chatInfo: ChatInfoModel?) {
        super.convert(msg, chatInfo)
        convert(msg)
    }
}
