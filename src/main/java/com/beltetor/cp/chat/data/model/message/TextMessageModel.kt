/*
 * Builds a text entry from a TextMessageContent, storing its text in msg and its parsed extra info
 * beside the base fields; equality covers only these two fields.
 */
package com.beltetor.cp.chat.data.model.message

import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.message.TextMessageContent

data class TextMessageModel(
    var msg: String? = null,
    var extraInfo: ExtraInfoList? = null,
) : BaseMessageModel() {

    override fun convert(msg: HyMessage?) {
        super.convert(msg)
        val content = msg?.content ?: return
        if (content is TextMessageContent) {
            // The this. prefix is needed because the parameter msg shadows the text property.
            this.msg = content.content
            extraInfo = ExtraInfoList.parseExtraInfo(content.extra)
        }
    }

    override fun convert(msg: HyMessage?, chatInfo: ChatInfoModel?) {
        super.convert(msg, chatInfo)
        convert(msg)
    }
}
