/*
 * Runs the chat screen for a private conversation with the one user named by the "chatUserId"
 * route extra. onCreate injects the route extras and passes them to ChatPresenter, which asks for
 * chat info. It then wires the input bar, the keyboard and panel switching, the toolbar actions
 * and the typing-status listener. The presenter reports back through the ChatContract.ChatView
 * methods, which forward to the message list, the toolbar, toasts or dialogs. EventBus subscribers
 * handle typing, finished voice recordings, incoming IM messages, item taps and resend taps. The
 * listeners registered in onCreate are removed again in onDestroy.
 */
package com.beltetor.cp.chat.ui.chat

import android.os.Bundle
import android.view.View
import cn.dreamtobe.kpswitch.IPanelHeightTarget
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.cache.HyCache
import com.beltetor.cp.chat.data.enum_.FailCode
import com.beltetor.cp.chat.data.enum_.SendStatus
import com.beltetor.cp.chat.data.event.HyOnMsgReceivedEvent
import com.beltetor.cp.chat.data.event.HySendStatusEvent
import com.beltetor.cp.chat.data.event.OnItemClickEvent
import com.beltetor.cp.chat.data.event.OnStatusViewClickEvent
import com.beltetor.cp.chat.data.event.VoiceMsgEvent
import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.LocalExtraInfoModel
import com.beltetor.cp.chat.data.model.message.BaseMessageModel
import com.beltetor.cp.chat.data.model.message.HintMessageModel
import com.beltetor.cp.chat.data.model.message.ImageMessageModel
import com.beltetor.cp.chat.data.model.message.TextMessageModel
import com.beltetor.cp.chat.data.model.message.VoiceMessageModel
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceChatStatus
import com.beltetor.cp.chat.data.model.request.VoiceHeartInfoModel
import com.beltetor.cp.chat.ui.base.mvp.BaseMvpActivity
import com.beltetor.cp.chat.ui.chat.presenter.ChatPresenter
import com.beltetor.cp.chat.ui.chat.view.ChatContract
import com.beltetor.cp.chat.ui.chat.view.ChatRoomView
import com.beltetor.cp.chat.ui.fragment.ChatFragmentFactory
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.ui.voice.HyVoiceRecord
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.HyCommonUtil
import com.beltetor.cp.chat.util.PicUtils
import com.beltetor.cp.chat.util.manager.HyDialogManager
import com.beltetor.cp.chat.util.manager.HyRouterManager
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.HyTypingStatus
import com.beltetor.cp.hyim.model.callback.HyTypingStatusListener
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent
import com.beltetor.cp.hyim.model.message.ImageMessageContent
import com.beltetor.cp.hyim.model.message.InfoNotifyMessageContent
import com.beltetor.cp.hyim.model.message.TextMessageContent
import com.beltetor.cp.hyim.model.message.VoiceMessageContent
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.thinutil.ToastUtil.ToastUtil
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.ct_activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/chat/room")
class ChatActivity : BaseMvpActivity<ChatPresenter>(), ChatContract.ChatView, HyLiveManager.Callback {

    /**
     * Filled from the "chatUserId" extra by ARouter.inject in onCreate and stays null if that
     * extra is absent. It identifies the peer for typing status, voice chat, reporting and message
     * filtering.
     */
    @Autowired(name = "chatUserId")
    @JvmField
    var targetId: String? = null

    /**
     * Only the first outgoing message after opening the screen carries this value; see
     * getOriginSkillExtra.
     */
    @Autowired
    @JvmField
    var skillName: String? = null

    /**
     * Null until the presenter calls updateChatInfo, so incoming messages converted before then
     * receive null.
     */
    var chatInfo: ChatInfoModel? = null

    /**
     * Cleared by getOriginSkillExtra the first time a message is sent while skillName is set.
     */
    var isFirstSkill = true


    override fun getLayoutId() = R.layout.ct_activity_main

    override fun initPresenter() = ChatPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the presenter block, which reads targetId and skillName; run later, the
        // presenter would get nulls.
        ARouter.getInstance().inject(this)
        // Paired with unregister in onDestroy; the @Subscribe methods below receive events only
        // while registered.
        EventBusUtils.register(this)

        with(presenter) {
            setTargetId(this@ChatActivity.targetId)
            skillName = this@ChatActivity.skillName
            // The result comes back through updateChatInfo, which fills the toolbar and chatInfo.
            getChatInfo(true)
        }

        val chatRoomView = ct_recycle_view
        chatRoomView.initChatRoom()

        // When the soft keyboard changes the panel placeholder's height, the list is scrolled back
        // to its last message so it stays visible.
        KeyboardUtil.attach(this, ct_input.getPlaceHolder() as IPanelHeightTarget) {
            chatRoomView.scrollToEnd(false)
        }

        // Lets the placeholder panel and the keyboard replace each other without both showing; the
        // callback again keeps the newest message in view.
        KPSwitchConflictUtil.attach(ct_input.getPlaceHolder() as KPSwitchPanelFrameLayout, null, null) {
            chatRoomView.scrollToEnd(false)
        }

        chatRoomView.hideLayoutListener = (object : ChatRoomView.OnHideLayoutListener {
            override fun onHide() {
                // Closes both the emoji or voice panel and the soft keyboard when the list asks to
                // hide the input area.
                KPSwitchConflictUtil.hidePanelAndKeyboard(ct_input.getPlaceHolder())
            }

        })

        chatRoomView.loadHistoryListener = (object : ChatRoomView.OnLoadHistoryListener {
            override fun onLoadHistory() {
                //加载历史消息
                chatRoomView.handler.post {
                    // Posted to the view's handler so the id is read after the current pass; with
                    // no last message id (null), no history request is made.
                    chatRoomView.getLastMessageId()?.let {
                        presenter.getHistoryMessage(it)
                    }
                }
            }

        })


        ct_input.setEmojiClickListener(View.OnClickListener {
            chatRoomView.scrollToEnd(false)
            KPSwitchConflictUtil.showPanel(ct_input.getPlaceHolder())
            ChatFragmentFactory.inflateToPanelView(ChatFragmentFactory.Type.Emoji, ct_input.getPlaceHolder())//显示面板
        })

        ct_input.setVoiceClickListener(View.OnClickListener {
            // The voice panel opens only if RECORD_AUDIO is already granted; otherwise permission
            // is requested and the user must tap again.
            if (!HyCommonUtil.Permission.isGranted("android.permission.RECORD_AUDIO")) {
                HyCommonUtil.Permission.request("android.permission.RECORD_AUDIO")
                return@OnClickListener
            }
            chatRoomView.scrollToEnd(false)
            KPSwitchConflictUtil.showPanel(ct_input.getPlaceHolder())
            ChatFragmentFactory.inflateToPanelView(ChatFragmentFactory.Type.Voice, ct_input.getPlaceHolder())
        })

        // The text is read at tap time, and an empty string is still passed on to the presenter.
        ct_input.setSendClickListener(View.OnClickListener { sendTextMessage(ct_input.getInputEdt().text.toString()) })

        ct_input.setPicClickListener(View.OnClickListener {
            PicUtils.openGallery(this@ChatActivity, object : PicUtils.OnPicSelectorCallback {
                override fun onResult(pics: List<String?>?) {
                    // Null paths are dropped; a null list is passed on as null.
                    sendImageMessages(pics?.filterNotNull()?.toMutableList())
                }

                override fun onCancel() {
                    //取消
                }

            })
        })
        ct_input.setCameraClickListener(View.OnClickListener {
            PicUtils.openCamera(this@ChatActivity, object : PicUtils.OnPicSelectorCallback {
                override fun onResult(pics: List<String?>?) {
                    sendImageMessages(pics?.filterNotNull()?.toMutableList())
                }

                override fun onCancel() {
                    //取消
                }

            })
        })

        ct_tb.onBack(View.OnClickListener { finish() })
        ct_tb.onVoice(View.OnClickListener {
            //点击音聊
            HyLiveManager.startVoice(targetId) {
                // The presenter starts voice chat only from HyLiveManager's callback, not directly
                // on the tap.
                presenter.startVoiceChat()
            }
        })
        // The three lambdas handle, in order, follow or unfollow, blocking and reporting.
        ct_tb.onMore(
                {
                    //关注、取消关注
                    presenter.subscribe(it)
                },
                {
                    //屏蔽
                    presenter.blacklist(it)
                }, {
            //举报
            HyRouterManager.toReport(targetId)
        }
        )

        HyIMHelper.getInstance().setTypingStatusListener(object : HyTypingStatusListener {
            override fun onTypingStatusChanged(type: HyConversation.Type?, targetId: String, typingStatusSet: Collection<HyTypingStatus>) {
                // Posted to the activity's handler so the toolbar is changed on the main thread.
                // Only typing from this peer in a private conversation changes the title, and an
                // empty status set restores the nickname, which is null before chatInfo arrives.
                handler.post {
                    if (this@ChatActivity.targetId == targetId && type == HyConversation.Type.PRIVATE) {
                        if (typingStatusSet.isNotEmpty()) {
                            ct_tb.setChatTitle("正在输入中...")
                        } else {
                            ct_tb.setChatTitle(chatInfo?.toUser?.nickName)
                        }
                    }
                }
            }
        })

        // Lets HyLiveManager deliver the heartbeat, end and countdown callbacks below until
        // onDestroy unregisters it.
        HyLiveManager.registerLiveCallback(this)
        presenter.clearUnreadMessage()
    }

    override fun onDestroy() {
        // Goes through the foreground check, unlike the unconditional clear at the end of
        // onCreate.
        clearUnreadMessage()
        PicUtils.clearCache(this)
        EventBusUtils.unregister(this)
        HyLiveManager.unregisterLiveCallback(this)
        // Releases the shared recorder instance along with the screen.
        HyVoiceRecord.instance.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The input bar handles back first, for example to close an open panel, and the activity
        // closes only when it returns false.
        if (ct_input.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun showHistoryMsgLoading() {
        ct_recycle_view.showHeader()
    }

    override fun hideHistoryMsgLoading() {
        ct_recycle_view.hideHeader()
    }

    override fun addNewMessage(data: List<BaseMessageModel>) {
        ct_recycle_view.addNewMessage(data)
    }

    override fun showMessages(msg: String?) {
        ToastUtil.showErrorToast(this, msg)
    }

    override fun showSuccessMessage(success: String) {
        ToastUtil.showSuccessToast(this, success)
    }

    override fun addHistoryMessage(model: BaseMessageModel) {
        ct_recycle_view.addHistoryMessage(model)
    }

    override fun addHistoryMessage(data: List<BaseMessageModel>) {
        ct_recycle_view.addHistoryMessage(data)
    }

    override fun addNewMessage(model: BaseMessageModel) {
        ct_recycle_view.addNewMessage(model)
    }

    override fun updateNewMessage(model: BaseMessageModel) {
        ct_recycle_view.updateNewMessage(model)
        // After a voice message is reported sent, its local recording file is deleted.
        if (model is VoiceMessageModel && model.status == SendStatus.Success) {
            HyVoiceRecord.instance.deleteRecordFile()
        }
    }

    override fun updateChatInfo(chatInfo: ChatInfoModel) {
        this.chatInfo = chatInfo
        ct_tb.apply {
            chatInfo.toUser?.apply {
                setChatTitle(nickName)
                onStateChanged(onlineStatus)
                // Interpolated as is, so a missing voiceChatServer or price gives the text "null".
                setVoiceBarPrice("${voiceChatServer?.unitPrice}")
                // A null appInReview counts as not in review, so the bar shows whenever the peer
                // offers voice chat and review is not flagged true.
                showVoiceBar(voiceChatServer?.hasVoiceChatServer == true && chatInfo.appInReview != true)
                showMore(isFollowed, isBlack)
            }
        }
        ct_recycle_view.refreshUserData(chatInfo)
        // The focus listener is replaced on each call and captures this call's chatInfo.
        ct_input.getInputEdt().onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            val isShow = chatInfo.fromUser?.isVip == true
                    || chatInfo.fromUser?.isVoiceChatUser == true
                    || chatInfo.appInReview == true
            // The spend dialog appears when the field gains focus, unless HyCache.dialogIgnore is
            // set or the sender is VIP, a voice chat user, or the app is in review. Its first
            // callback sets dialogIgnore, after which it no longer appears.
            if (hasFocus && !HyCache.dialogIgnore && !isShow) {
                HyDialogManager.showCashSpendDialog({
                    HyCache.dialogIgnore = true
                }, {})
            }
        }

        //显示首聊提醒
        val firstChatRemind = targetId?.let { HyCache.getFirstChat(it) } == false
        if (firstChatRemind && chatInfo.toUser?.voiceChatServer?.hasVoiceChatServer == true) {
            // The automatic message is sent once per peer, then the peer is marked in the cache.
            // targetId cannot be null here because firstChatRemind required it.
            presenter.autoMsg()
            HyCache.setFirstChat(targetId!!)
        }
    }

    /**
     * Like showChatCashNotEnoughDialog, except that a low balance shows the cash-not-enough dialog
     * instead of the spend-over dialog.
     */
    override fun showErrorDialog(failCode: FailCode) {
        when (failCode) {
            FailCode.BALANCE_NOT_ENOUGH -> {
                HyDialogManager.showCashNotEnoughDialog {}
            }

            FailCode.IS_BLACK -> {
                HyDialogManager.showBlackDialog()
            }

            else -> {
            }
        }
    }

    override fun showChatCashNotEnoughDialog(failCode: FailCode) {
        when (failCode) {
            FailCode.BALANCE_NOT_ENOUGH -> {
                HyDialogManager.showCashSpendOverDialog({}, {})
            }

            FailCode.IS_BLACK -> {
                HyDialogManager.showBlackDialog()
            }

            else -> {
            }
        }
    }

    /**
     * 底部发起输入监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendTypingEvent(event: HySendStatusEvent) {
        // Sends a typing notice to the peer's private conversation for each input event from the
        // bottom bar.
        HyIMHelper.getInstance().sendTypingStatus(HyConversation.Type.PRIVATE, targetId!!)
    }

    /**
     * 底部语音输入监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceMsgReceived(event: VoiceMsgEvent) {
        val filePath = event.path
        if (filePath != null) {
            // A null or zero duration shows a toast instead of sending, and a null path skips
            // both. The panel and keyboard are closed in every case.
            if (event.duration != null && event.duration != 0) {
                sendVoiceMessage(filePath, event.duration)
            } else {
                showMessages("录制时间不能为0s")
            }
        }
        KPSwitchConflictUtil.hidePanelAndKeyboard(ct_input.getPlaceHolder())
    }

    /**
     * IM 消息监听
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    fun onMessageReceived(event: HyOnMsgReceivedEvent) {
        val hyMessage = event.message
        hyMessage?.apply {
            // Inside apply, the unqualified targetId is the message's own property if HyMessage
            // has one, otherwise this activity's; it is compared with the signed-in user's id.
            if ((messageDirection == HyMessage.MessageDirection.RECEIVE && senderUserId == this@ChatActivity.targetId)
                    || targetId == AccountManager.getInstance().userId.toString()
            ) {
                // Each content type is converted with the current chatInfo. Custom content is only
                // printed, and other types add nothing but still reach the unread clear below.
                when (content) {
                    is TextMessageContent -> {
                        val textModel = TextMessageModel()
                        textModel.convert(this, chatInfo)
                        addNewMessage(textModel)
                    }
                    is ImageMessageContent -> {
                        val imageModel = ImageMessageModel()
                        imageModel.convert(this, chatInfo)
                        addNewMessage(imageModel)
                    }
                    is VoiceMessageContent -> {
                        val voiceModel = VoiceMessageModel()
                        voiceModel.convert(this, chatInfo)
                        if (this.messageDirection == HyMessage.MessageDirection.RECEIVE) {
                            // Received voice messages get fresh LocalExtraInfoModel JSON, which
                            // replaces whatever extra the conversion set.
                            modifyLocalMessageExtra(voiceModel)
                        }
                        addNewMessage(voiceModel)
                    }
                    is InfoNotifyMessageContent -> {
                        val hintModel = HintMessageModel()
                        hintModel.convert(hyMessage, chatInfo)
                        addNewMessage(hintModel)
                    }
                    is HyCustomMessageContent -> {
                        println("custom msg: ${content}")
                    }
                }
            } else {
                // Messages for other conversations also clear unread, then return; a null message
                // falls through to the same clear below.
                clearUnreadMessage()
                return
            }
        }
        clearUnreadMessage()
    }

    private fun clearUnreadMessage() {
        // Clearing only in the foreground leaves messages that arrive in the background unread.
        if (HyCommonUtil.App.isForeground()) {
            presenter.clearUnreadMessage()
        }
    }

    /**
     * 聊天 view 点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemClickEvent(event: OnItemClickEvent) {
        when (event.model) {
            is ImageMessageModel -> {
                // getImages returns a pair whose two parts are passed straight to previewPics.
                val picPair = ct_recycle_view.getImages(event.model as ImageMessageModel)
                PicUtils.previewPics(this, picPair.first, picPair.second)
            }
        }
    }

    /**
     * 发送失败，再次发送
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusViewClickEvent(event: OnStatusViewClickEvent) {
        event.model?.apply {
            // The failed copy is removed from the list before the presenter sends the message
            // again.
            ct_recycle_view.deleteMessage(this)
            presenter.resendMessage(this)
        }
    }

    private fun sendTextMessage(msg: String?) {
        msg?.apply {
            presenter.sendTextMessage(this, getOriginSkillExtra())
        }
    }

    private fun sendImageMessage(path: String?) {
        path?.apply {
            presenter.sendImageMessage(this, getOriginSkillExtra())
        }
    }

    private fun sendImageMessages(paths: MutableList<String>?) {
        // Unlike the single-path version, a null list is passed on to the presenter without a
        // check.
        presenter.sendImageMessage(paths, getOriginSkillExtra())
    }

    private fun sendVoiceMessage(path: String?, duration: Int?) {
        path?.apply {
            // A null duration is sent as 0.
            presenter.sendVoiceMessage(this, duration
                    ?: 0, getOriginSkillExtra())
        }
    }

    private fun getOriginSkillExtra(): String {
        // Example: with skillName "a", the first send gets toOriginJson("a") and clears
        // isFirstSkill, and later sends get toOriginJson(). With skillName null, the flag never
        // changes.
        return if (skillName != null && isFirstSkill) {
            isFirstSkill = false
            ExtraInfoList.toOriginJson(skillName)
        } else {
            ExtraInfoList.toOriginJson()
        }
    }

    private fun modifyLocalMessageExtra(model: BaseMessageModel) {
        val extraInfo = LocalExtraInfoModel()
        // Overwrites any existing extra on the model with a default LocalExtraInfoModel serialized
        // to JSON.
        model.extra = extraInfo.toJsonString()
    }

    override fun showErrorMessage(e: String?) {
        showMessages(e)
    }

    override fun onHeartBeatCallback(info: VoiceHeartInfoModel?) {
        info?.apply {
            // The voice chat button is enabled only while the heartbeat reports CLOSE; a null
            // heartbeat changes nothing.
            ct_tb.setVoiceChatBtnEnable(chatStatus == VoiceChatStatus.CLOSE)
        }
    }

    override fun onVoiceEnded() {

    }

    override fun onCountDownCallback(currentTime: Long?, earn: Long?, warnTimeMill: Long?, warnShow: Boolean?) {

    }

}
