/*
 * Runs a one-to-one private chat screen. It turns user actions into HyIMHelper calls and HyRequest
 * HTTP requests, and passes the results back to the view. Every outgoing message follows the same
 * steps: build a local model marked Sending, add it to the view, send it, then convert the
 * returned HyMessage into that same model and update it. On error the model is marked Failure and
 * payForChat is requested. The shared chatInfo is refreshed by getChatInfo and passed to each
 * conversion, so getChatInfo(true) is what loads the first page of history. Every callback reads
 * view again, so results that arrive while no view is attached are dropped.
 */
package com.beltetor.cp.chat.ui.chat.presenter

import android.net.Uri

import com.beltetor.cp.chat.data.enum_.SendStatus
import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.message.BaseMessageModel
import com.beltetor.cp.chat.data.model.message.HintMessageModel
import com.beltetor.cp.chat.data.model.message.ImageMessageModel
import com.beltetor.cp.chat.data.model.message.TextMessageModel
import com.beltetor.cp.chat.data.model.message.VoiceMessageModel
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.data.model.request.PayForChatModel
import com.beltetor.cp.chat.data.model.request.VoiceInfoModel
import com.beltetor.cp.chat.data.net.HyRequest
import com.beltetor.cp.chat.ui.base.mvp.BasePresenter
import com.beltetor.cp.chat.ui.chat.view.ChatContract
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.callback.HyMediaMessageSendListener
import com.beltetor.cp.hyim.model.callback.HyMessageSendListener
import com.beltetor.cp.hyim.model.callback.HyNormalCallback
import com.beltetor.cp.hyim.model.message.ImageMessageContent
import com.beltetor.cp.hyim.model.message.InfoNotifyMessageContent
import com.beltetor.cp.hyim.model.message.TextMessageContent
import com.beltetor.cp.hyim.model.message.VoiceMessageContent
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest
import com.beltetor.tuolog.TuoLogUtil

import java.io.File

/**
 * Implements both the presenter and business contracts, so the view calls these methods directly
 * and the methods call each other, for example resendMessage leading to sendMessage and then to
 * the send methods.
 */
class ChatPresenter : BasePresenter<ChatContract.ChatView>(), ChatContract.IChatPresenter, ChatContract.IBusiness {

    var skillName: String? = null


    /**
     * Asks HyIMHelper for up to 20 private-conversation messages before lastMessageId. Callers in
     * this class pass -1 to get the first page.
     */
    override fun getHistoryMessage(lastMessageId: Int) {
        // With no view attached, this returns before any request is made, so nothing loads.
        view?.showHistoryMsgLoading() ?: return
        HyIMHelper.getInstance().getHistoryMessages(HyConversation.Type.PRIVATE, targetId, lastMessageId, 20, object : HyNormalCallback<List<HyMessage>> {
            override fun onError(error: HyError?) {
                view?.showMessages(error.toString())
                view?.hideHistoryMsgLoading()
            }


            override fun onSuccess(response: List<HyMessage>?) {
                view?.hideHistoryMsgLoading()
                // Each HyMessage is mapped by the type of its content. Unknown types become a
                // TextMessageModel("empty") placeholder, so the list keeps one entry per returned
                // message.
                val list: List<BaseMessageModel> = response.orEmpty().map {
                    when (it?.content) {
                        is TextMessageContent -> TextMessageModel().apply { convert(it, chatInfo) }
                        is ImageMessageContent -> ImageMessageModel().apply { convert(it, chatInfo) }
                        is VoiceMessageContent -> VoiceMessageModel().apply { convert(it, chatInfo) }
                        is InfoNotifyMessageContent -> HintMessageModel().apply { convert(it, chatInfo) }
                        else -> {
                            TextMessageModel("empty")
                        }
                    }
                }
                // asReversed hands the view a reversed view of the mapped list rather than a copy.
                // The view gets the messages in the opposite order from the one HyIMHelper
                // returned them in.
                view?.addHistoryMessage(list.asReversed())
            }
        })
    }


    override fun clearUnreadMessage() {
        // Clears the unread status up to the current time. Both callbacks are empty, so the
        // outcome is neither shown nor retried.
        HyIMHelper.getInstance().clearMessagesUnreadStatus(HyConversation.Type.PRIVATE, targetId, System.currentTimeMillis(),
                object : HyNormalCallback<Boolean> {
                    override fun onSuccess(response: Boolean?) {

                    }

                    override fun onError(error: HyError?) {
                    }
                })
    }


    //--------------------------------------消息相关-----------------------------------

    override fun sendTextMessage(message: String, extra: String?) {
        // hashId and time are read from the clock separately, so they can differ by a millisecond.
        // Two models built in the same millisecond get the same hashId.
        val info = TextMessageModel().apply {
            msg = message; sender = true; status = SendStatus.Sending; hashId = System.currentTimeMillis();time = System.currentTimeMillis();extraInfo = ExtraInfoList.parseExtraInfo(extra)
            // Model fields are set before convert(chatInfo), so the conversion runs with the
            // message text and Sending status already in place.
            convert(chatInfo)
        }

        // The message is shown before it is sent. If no view is attached, the method returns here
        // and nothing is sent.
        view?.addNewMessage(info) ?: return

        HyIMHelper.getInstance().sendMessage(HyConversation.Type.PRIVATE, targetId, message, extra, null, null,
                object : HyMessageSendListener<HyMessage> {
                    override fun onSuccess(response: HyMessage?) {
                        // The same info instance is converted from the server message and passed
                        // back to the view, so the view can update the bubble it already shows.
                        info.convert(response, chatInfo)
                        view?.updateNewMessage(info)
                    }

                    override fun onError(response: HyMessage?, error: HyError?) {
                        view?.apply {
                            info.convert(response, chatInfo)
                            // Failure is set after convert, so it replaces whatever status the
                            // conversion set from the failed message.
                            info.status = SendStatus.Failure
                            updateNewMessage(info)

                            // On a failed send, a payment request is made with an empty onSend.
                            // When payment succeeds, the message is not sent again. When it fails
                            // with a failCode, the cash-not-enough dialog is shown.
                            payForChat {
                            }

                        }
                    }

                    override fun onAttached(message: HyMessage?) {
                    }
                })
    }

    /**
     * Follows the same show-then-send steps as sendTextMessage. The model's path is a file Uri
     * built from localPath.
     */
    override fun sendImageMessage(localPath: String, extra: String?) {
        val info = ImageMessageModel().apply {
            path = Uri.fromFile(File(localPath));sender = true;status = SendStatus.Sending;hashId = System.currentTimeMillis();time = System.currentTimeMillis();extraInfo = ExtraInfoList.parseExtraInfo(extra)
            convert(chatInfo)
        }
        view?.addNewMessage(info) ?: return

        HyIMHelper.getInstance().sendImageMessage(HyConversation.Type.PRIVATE, targetId, localPath, extra, null, null, object : HyMediaMessageSendListener<HyMessage> {
            override fun onAttached(message: HyMessage?) {
            }

            override fun onSuccess(response: HyMessage?) {
                info.convert(response, chatInfo)
                view?.updateNewMessage(info)
            }

            override fun onError(message: HyMessage?, error: HyError?) {
                view?.apply {
                    info.convert(message, chatInfo)
                    info.status = SendStatus.Failure
                    updateNewMessage(info)

                    payForChat {
                    }

                }
            }

            override fun onProgress(message: HyMessage?, progress: Int) {
            }

            override fun onCanceled(message: HyMessage?) {
            }
        })
    }

    /**
     * Adds every placeholder first, then sends the images one at a time through setImage.
     */
    override fun sendImageMessage(localPath: List<String>?, extra: String?) {
        val imgs = mutableListOf<ImageMessageModel>()
        localPath?.apply {
            forEach {
                // Null entries get no placeholder. The queue passed to setImage still holds them,
                // though.
                it?.apply {
                    val img = ImageMessageModel().apply {
                        path = Uri.fromFile(File(it));sender = true;status = SendStatus.Sending;hashId = System.currentTimeMillis();time = System.currentTimeMillis();extraInfo = ExtraInfoList.parseExtraInfo(extra)
                        convert(chatInfo)
                    }
                    // This return leaves sendImageMessage itself, because forEach and apply are
                    // inlined. With no view, no further placeholders are added and setImage is
                    // never called.
                    view?.addNewMessage(img) ?: return
                    imgs.add(img)
                }
            }
        }
        // A mutable copy of the paths is passed, so setImage removes items from the copy and not
        // from the caller's list. Path i is paired with placeholder i by position.
        setImage(localPath?.toMutableList(), imgs, extra)
    }

    // Sends the queued images one after another, each send starting when the previous one finished.
    fun setImage(queue: MutableList<String>?, imgs: MutableList<ImageMessageModel>, extra: String?) {
        // Each call takes the head of both lists. For paths [a, b] and models [A, B], a is sent
        // and A updated. The callback then calls again with [b] and [B], and the chain stops once
        // either list is empty.
        queue?.apply {
            if (isEmpty()) return
            // A null head path ends the chain here, and later images are not sent.
            val img = removeAt(0) ?: return
            if (imgs.isEmpty()) return
            val info = imgs.removeAt(0)
            HyIMHelper.getInstance().sendImageMessage(HyConversation.Type.PRIVATE, targetId, img, extra, null, null, object : HyMediaMessageSendListener<HyMessage> {
                override fun onAttached(message: HyMessage?) {
                }

                override fun onSuccess(message: HyMessage?) {
                    info.convert(message, chatInfo)
                    view?.apply {
                        updateNewMessage(info)
                        // The next image is sent only after this one's callback, and only while a
                        // view is attached.
                        setImage(queue, imgs, extra)
                    }
                }

                override fun onError(message: HyMessage?, error: HyError?) {
                    view?.apply {
                        info.convert(message, chatInfo)
                        info.status = SendStatus.Failure
                        updateNewMessage(info)

                        payForChat {
                        }
                        // A failed image still moves the chain on, so one failure does not stop
                        // the images after it.
                        setImage(queue, imgs, extra)
                    }
                }

                override fun onProgress(message: HyMessage?, progress: Int) {
                }

                override fun onCanceled(message: HyMessage?) {
                }
            })
        }
    }

    /**
     * Works like the single-image send, and also stores the duration on the model and passes it to
     * HyIMHelper.
     */
    override fun sendVoiceMessage(localPath: String, duration: Int, extra: String?) {
        val info = VoiceMessageModel().apply {
            path = Uri.fromFile(File(localPath));sender = true;status = SendStatus.Sending;hashId = System.currentTimeMillis();time = System.currentTimeMillis();extraInfo = ExtraInfoList.parseExtraInfo(extra)
            this.duration = duration
            convert(chatInfo)
        }

        view?.addNewMessage(info) ?: return

        HyIMHelper.getInstance().sendVoiceMessage(HyConversation.Type.PRIVATE, targetId, localPath, duration, extra, null, null, object : HyMediaMessageSendListener<HyMessage> {
            override fun onAttached(message: HyMessage?) {
            }

            override fun onSuccess(response: HyMessage?) {
                info.convert(response, chatInfo)
                view?.updateNewMessage(info)
            }

            override fun onError(message: HyMessage?, error: HyError?) {
                // The explicit this@ChatPresenter qualifier picks the presenter's view from inside
                // the listener object. The failure handling is the same as for text and images.
                this@ChatPresenter.view?.apply {
                    info.convert(message, chatInfo)
                    info.status = SendStatus.Failure
                    updateNewMessage(info)

                    payForChat {
                    }
                }
            }

            override fun onProgress(message: HyMessage?, progress: Int) {
            }

            override fun onCanceled(message: HyMessage?) {
            }

        })
    }

    /**
     * Deletes the given local messages. Success is ignored, and errors are shown as text.
     */
    override fun deleteLocalMessages(msgId: IntArray) {
        HyIMHelper.getInstance().deleteMessages(msgId, object : HyNormalCallback<Boolean> {
            override fun onSuccess(response: Boolean?) {}
            override fun onError(error: HyError?) {
                view?.apply {
                    showMessages(error.toString())
                }
            }
        })
    }

    /**
     * A resend deletes the stored copy first, then sends the content again as a new message with a
     * new local model.
     */
    override fun resendMessage(item: BaseMessageModel) {
        // Messages without an id are not resent.
        item.id?.apply {
            HyIMHelper.getInstance().deleteMessages(intArrayOf(this.toInt()), object : HyNormalCallback<Boolean> {
                override fun onSuccess(response: Boolean?) {
                    // Only an explicit true counts as deleted. A false or null result shows the
                    // resend-failed text and sends nothing.
                    if (response == true) sendMessage(item)
                    else view?.showMessages("消息重发失败")
                }

                override fun onError(error: HyError?) {
                    view?.apply {
                        showMessages(error.toString())
                    }
                }
            })

        }

    }

    /**
     * Text and image resends go out without the original extra. A voice resend needs path and
     * duration to be non-null, and otherwise does nothing.
     */
    override fun sendMessage(item: BaseMessageModel) {
        // Only text, image and voice models are resent. Any other model type, such as a hint,
        // falls through and nothing happens.
        when (item) {
            is TextMessageModel -> item.msg?.apply { sendTextMessage(this) }
            is ImageMessageModel -> item.path?.path?.apply { sendImageMessage(this) }
            is VoiceMessageModel -> {
                val path = item.path?.path
                val duration = item.duration
                // Voice is the only type whose resend passes the model's extra again.
                val extra = item.extra
                if (path != null && duration != null) sendVoiceMessage(path, duration, extra)
            }
        }
    }

    /**
     * Stores a local extra string on a message. Errors are shown, and success is ignored.
     */
    override fun setLocalMessageExtra(msgId: Int, value: String) {
        HyIMHelper.getInstance().setMessageExtra(msgId, value, object : HyNormalCallback<Boolean> {
            override fun onSuccess(response: Boolean?) {}
            override fun onError(error: HyError?) {
                view?.apply {
                    showMessages(error.toString())
                }
            }
        })

    }

    //--------------------------------------聊天相关的信息(网络对话)-----------------------------------
    override fun getChatInfo(init: Boolean) {
        // An exception thrown while starting the request, for example from targetId.toLong(), is
        // caught below. It follows the same path as onFailure: history is loaded and the error is
        // shown.
        try {
            HyRequest.chatInfoRequest(AccountManager.getInstance().userId,
                    targetId.toLong(),
                    object : TuoRequest.RequestResult<ChatInfoModel> {
                        override fun onFailure(error: TuoThrowable?) {
                            // On failure history is still loaded, whatever init is, so the screen
                            // is not left empty. Conversion then uses whatever chatInfo held before.
                            getHistoryMessage(-1)
                            TuoLogUtil.e(error?.message)
                            view?.showMessages(error?.message)
                        }

                        override fun onResponse(result: ChatInfoModel?) {
                            // A null result does nothing at all. No history is loaded, even when
                            // init is true.
                            result?.let {
                                // chatInfo is assigned before history is requested, so history
                                // conversion sees the fresh chat info.
                                chatInfo = it
                                // chatInfo is kept even without a view, but then neither
                                // updateChatInfo nor the history request runs.
                                view?.apply {
                                    updateChatInfo(it)
                                    if (init) getHistoryMessage(-1)
                                }
                            }
                        }
                    }
            )

        } catch (e: Exception) {
            getHistoryMessage(-1)
            TuoLogUtil.e(e.toString())
            view?.apply {
                showMessages(e.toString())
            }
        }
    }

    /**
     * Requests a voice chat with the target. A failed request is only logged and shown as text.
     */
    override fun startVoiceChat() {
        try {
            HyRequest.voiceChatRequest(AccountManager.getInstance().userId,
                    targetId.toLong(),
                    object : TuoRequest.RequestResult<VoiceInfoModel> {
                        override fun onFailure(error: TuoThrowable?) {
                            TuoLogUtil.e(error?.message)
                            view?.showMessages(error?.message)
                        }

                        override fun onResponse(result: VoiceInfoModel?) {
                            // The result is handed to HyLiveManager before success is checked,
                            // including a failed or null result.
                            HyLiveManager.setVoiceInfo(result)
                            result?.apply {
                                // On success, the heartbeat starts only when voiceChatId is
                                // non-null. Otherwise the missing id is logged and shown.
                                if (success == true) {
                                    voiceChatId?.apply {
                                        HyLiveManager.sendHeartbeatRequest()
                                    }

                                    voiceChatId ?: run {
                                        TuoLogUtil.e("voice heartbeat voiceChatId null")
                                        view?.showMessages("voice heartbeat voiceChatId null")
                                    }
                                } else {
                                    // A failure that has a failCode opens the error dialog. A
                                    // failure without one shows nothing.
                                    failCode?.apply {
                                        view?.showErrorDialog(this)
                                    }
                                }
                            }
                        }
                    }
            )

        } catch (e: Exception) {
            TuoLogUtil.e(e.toString())
            view?.apply {
                showMessages(e.toString())
            }
        }
    }

    /**
     * Asks the server to charge for chatting with the target. onSend runs only when success is
     * true, so a null or false success never calls it.
     */
    override fun payForChat(onSend: (() -> Unit)?) {
        HyRequest.payForChatRequest(AccountManager.getInstance().userId,
                targetId.toLong(),
                object : TuoRequest.RequestResult<PayForChatModel> {
                    override fun onFailure(error: TuoThrowable?) {
                        onError(error?.message)
                    }

                    override fun onResponse(result: PayForChatModel?) {
                        result?.apply {
                            if (success == true) {
                                onSend?.invoke()
                            } else {
                                failCode?.apply {
                                    // A failCode on failure opens the cash-not-enough dialog.
                                    // Without a failCode, nothing is shown.
                                    view?.showChatCashNotEnoughDialog(this)
                                }
                            }
                        } ?: onError("response :PayForChatModel is null")
                    }
                }
        )

    }

    /**
     * Triggers the server's automatic message for this chat. The result is ignored, and only a
     * failed request is reported through onError.
     */
    override fun autoMsg() {
        HyRequest.autoMsgRequest(AccountManager.getInstance().userId,
                targetId.toLong(),
                object : TuoRequest.RequestResult<Boolean> {
                    override fun onFailure(error: TuoThrowable?) {
                        onError(error?.message)
                    }

                    override fun onResponse(result: Boolean?) {
                        result?.apply {

                        }
                    }
                }
        )

    }

    /**
     * Only add == true adds the target to the blacklist. Both false and null take the remove
     * branch.
     */
    override fun blacklist(add: Boolean?) {

        val userId = AccountManager.getInstance().userId
        val blackUserId = targetId.toLong()
        if (add == true) {
            HyRequest.addToBlacklistRequest(userId, blackUserId,
                    object : TuoRequest.RequestResult<Boolean> {
                        override fun onFailure(error: TuoThrowable?) {
                            onError(error?.message)
                        }

                        override fun onResponse(result: Boolean?) {
                            result?.let {
                                // Any non-null result, false included, counts as done. The success
                                // text is shown and chat info reloaded. With no view, the return
                                // skips the reload.
                                view?.showSuccessMessage("已加入黑名单") ?: return
                                getChatInfo()
                            }
                        }
                    }
            )
        } else {
            HyRequest.removeBlacklistRequest(userId, blackUserId,
                    object : TuoRequest.RequestResult<Boolean> {
                        override fun onFailure(error: TuoThrowable?) {
                            onError(error?.message)
                        }

                        override fun onResponse(result: Boolean?) {
                            result?.let {
                                // Same as the add branch. The reload brings back chat info that
                                // reflects the removal, without loading history again.
                                view?.showSuccessMessage("已从黑名单解除") ?: return
                                getChatInfo()
                            }
                        }
                    }
            )
        }
    }

    /**
     * Same structure as blacklist: add == true follows the target, while false or null unfollows.
     */
    override fun subscribe(add: Boolean?) {
        val userId = AccountManager.getInstance().userId
        val targetUserId = targetId.toLong()
        if (add == true) {
            HyRequest.subscribeRequest(userId, targetUserId,
                    object : TuoRequest.RequestResult<Boolean> {
                        override fun onFailure(error: TuoThrowable?) {
                            onError(error?.message)
                        }

                        override fun onResponse(result: Boolean?) {
                            result?.let {
                                // A non-null result, even false, shows success and reloads chat
                                // info. This is skipped when no view is attached.
                                view?.showSuccessMessage("关注成功") ?: return
                                getChatInfo()
                            }
                        }
                    }
            )
        } else {
            HyRequest.unSubscribeRequest(userId, targetUserId,
                    object : TuoRequest.RequestResult<Boolean> {
                        override fun onFailure(error: TuoThrowable?) {
                            onError(error?.message)
                        }

                        override fun onResponse(result: Boolean?) {
                            result?.let {
                                // Same as the follow branch: the success text is shown only with a
                                // view attached, followed by a chat info reload.
                                view?.showSuccessMessage("已取消关注") ?: return
                                getChatInfo()
                            }
                        }
                    }
            )
        }
    }

}
