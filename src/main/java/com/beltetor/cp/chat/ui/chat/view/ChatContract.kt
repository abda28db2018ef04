/*
 * Declares the contract for a chat screen as three interfaces. ChatView receives history and new
 * messages, loading state, dialogs, success text and chat info. IChatPresenter takes message
 * sending, resending, history paging, unread clearing and local message edits. IBusiness groups
 * voice chat, subscription, blacklist, auto message, payment and chat info loading. No
 * implementations are declared here.
 */
package com.beltetor.cp.chat.ui.chat.view

import com.beltetor.cp.chat.data.enum_.FailCode
import com.beltetor.cp.chat.data.model.message.BaseMessageModel
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.ui.base.mvp.BaseView

class ChatContract {

    interface ChatView : BaseView {

        fun showErrorDialog(failCode: FailCode)

        fun addHistoryMessage(model: BaseMessageModel)
        /**
         * List overloads sit beside the single-item ones so a batch can be delivered in one call.
         */
        fun addHistoryMessage(data: List<BaseMessageModel>)
        fun hideHistoryMsgLoading()
        fun showHistoryMsgLoading()
        fun addNewMessage(model: BaseMessageModel)
        fun addNewMessage(data: List<BaseMessageModel>)
        fun updateNewMessage(model: BaseMessageModel)
        fun showChatCashNotEnoughDialog(failCode: FailCode)

        fun updateChatInfo(chatInfo: ChatInfoModel)

        fun showSuccessMessage(success: String)
    }


    /**
     * message
     */
    interface IChatPresenter {

        fun sendMessage(item: BaseMessageModel)
        /**
         * The list is nullable, unlike the single-path overload.
         */
        fun sendImageMessage(localPath: List<String>?, extra: String? = null)
        fun sendImageMessage(localPath: String, extra: String? = null)
        fun sendVoiceMessage(localPath: String, duration: Int, extra: String? = null)
        fun sendTextMessage(message: String, extra: String? = null)
        fun resendMessage(item: BaseMessageModel)
        /**
         * History is requested by a message id rather than by page number or offset.
         */
        fun getHistoryMessage(lastMessageId: Int)
        fun clearUnreadMessage()
        fun deleteLocalMessages(msgId: IntArray)
        fun setLocalMessageExtra(msgId: Int, value: String)
    }


    /**
     * business
     */
    interface IBusiness {
        fun startVoiceChat()
        /**
         * The defaults differ: subscribe falls back to false while blacklist falls back to true,
         * and both accept an explicit null.
         */
        fun subscribe(add: Boolean? = false)
        fun blacklist(add: Boolean? = true)
        fun autoMsg()
        /**
         * The callback is nullable, so a caller may pay without a follow-up action.
         */
        fun payForChat(onSend: (() -> Unit)?)
        fun getChatInfo(init: Boolean = false)
    }


}
