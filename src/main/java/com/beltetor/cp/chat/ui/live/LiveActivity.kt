/*
 * Runs the voice call screen. It is opened through a route that carries the call stage, injects
 * that stage, registers with HyLiveManager and the event bus, and shows the matching panel in the
 * holder layout. Heartbeat replies switch the panel. Posted LiveEvents and the back button end or
 * minimize the call through the presenter or the manager. Partner info is queried while none is
 * held and is rebroadcast to the panels as a LiveUserInfoEvent; the registrations made in onCreate
 * are undone in onDestroy.
 */
package com.beltetor.cp.chat.ui.live

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.enum_.FailCode
import com.beltetor.cp.chat.data.event.LiveEvent
import com.beltetor.cp.chat.data.event.LiveUserInfoEvent
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceChatStatus
import com.beltetor.cp.chat.data.model.request.VoiceEndInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceHeartInfoModel
import com.beltetor.cp.chat.ui.base.mvp.BaseMvpActivity
import com.beltetor.cp.chat.ui.fragment.LiveFragmentFactory
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.ui.live.presenter.LivePresenter
import com.beltetor.cp.chat.ui.live.view.LiveContract
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.manager.HyDialogManager
import com.beltetor.cp.chat.widget.HyDialog
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.finger.thinutil.ToastUtil.ToastUtil

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = LiveActivity.PATH)
class LiveActivity : BaseMvpActivity<LivePresenter>(), LiveContract.LiveView, HyLiveManager.Callback {

    /**
     * Starts as Dial and is replaced by ARouter injection when the route carries a value under
     * KEY.
     */
    @Autowired(name = KEY)
    @JvmField
    var type: LiveFragmentFactory.Type = LiveFragmentFactory.Type.Dial

    /**
     * Stays null until the presenter delivers info through updateChatInfo; the Minimize event
     * reads its avatar from here.
     */
    var chatInfo: ChatInfoModel? = null

    override fun initPresenter() = LivePresenter()

    override fun getLayoutId() = R.layout.ct_activity_live

    companion object {
        const val PATH = "/chat/live"
        private const val KEY = "TYPE"

        /**
         * 启动语音通话界面
         */
        fun start(type: LiveFragmentFactory.Type = LiveFragmentFactory.Type.Dial) {
            // CLEAR_TOP removes activities stacked above an existing instance, and NEW_TASK is set
            // on the launch.
            ARouter.getInstance().build(PATH)
                    .withSerializable(KEY, type)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(AppHolder.getTopActivity())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor = Color.parseColor("#FF24252C")

        super.onCreate(savedInstanceState)

        // Must run before switchFragment(type) below, or the default Dial would be shown instead
        // of the routed stage.
        ARouter.getInstance().inject(this)

        HyLiveManager.registerLiveCallback(this)

        EventBusUtils.register(this)

        switchFragment(type)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveEvent(event: LiveEvent) {
        when (event.type) {
            // Both close events confirm with a dialog first; the dial stage calls stopVoice and
            // the connected stage calls endVoice, the same split onBackPressed makes.
            LiveEvent.Type.DialToEnd ->
                HyDialogManager.showChatCloseDialog(this) {
                    presenter.stopVoice()
                }
            LiveEvent.Type.CallToEnd ->
                HyDialogManager.showChatCloseDialog(this) {
                    presenter.endVoice()
                }
            LiveEvent.Type.CallToMute -> HyLiveManager.muteMicrophone()
            LiveEvent.Type.CallToSpeakerphone -> {
                HyLiveManager.speakerphone()
                LiveFragmentFactory.setSpeakerphone(this)
            }
            // Shows the floating call view with the partner avatar, which may be null, then closes
            // this screen. Tapping the view reopens the screen at HyLiveManager's current stage.
            LiveEvent.Type.Minimize -> {
                HyLiveManager.showCallDialog(chatInfo?.toUser?.avatar,
                        object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                HyLiveManager.currentFragmentType?.let { start(it) }
                            }
                        }
                )
                finish()
            }
            else -> {
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Asks for a fresh heartbeat after returning to the screen so onHeartBeatCallback can
        // switch to the current stage.
        HyLiveManager.sendHeartbeatRequest()
    }

    override fun onBackPressed() {
        HyDialog(this).apply {
            content = "确定结束语音通话？"
            negativeText = "继续通话"
            positiveText = "结束"
            positiveListener = object : HyDialog.OnClickListener {
                override fun onClick() {
                    // Picks stopVoice or endVoice from the manager's current stage, not from the
                    // injected type.
                    if (HyLiveManager.currentFragmentType == LiveFragmentFactory.Type.Dial) {
                        presenter.stopVoice()
                    } else {
                        presenter.endVoice()
                    }
                }
            }
            negativeListener = object : HyDialog.OnClickListener {
                override fun onClick() {

                }
            }
        }.startFloat()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        HyLiveManager.unregisterLiveCallback(this)
    }

    override fun showMessages(msg: String?) {
        ToastUtil.showErrorToast(this, msg)
    }

    override fun updateChatInfo(chatInfo: ChatInfoModel) {
        this.chatInfo = chatInfo
        EventBusUtils.post(LiveUserInfoEvent(chatInfo))
    }

    /**
     * The end info is ignored, so both end callbacks just close the screen.
     */
    override fun onVoiceEnded(info: VoiceEndInfoModel?) = onVoiceEnded()

    override fun onVoiceEnded() {
        finish()
    }

    override fun showErrorMessage(e: String?) = showMessages(e)

    override fun onHeartBeatCallback(info: VoiceHeartInfoModel?) {
        // A null reply or a null status is ignored. WAIT_THROUGH shows the dial panel, and ING
        // shows CallSender for the sender or CallReceiver otherwise.
        val chatStatus = info?.chatStatus ?: return
        when (chatStatus) {
            VoiceChatStatus.WAIT_THROUGH -> switchFragment(LiveFragmentFactory.Type.Dial)
            VoiceChatStatus.ING -> switchFragment(if (HyLiveManager.isSender()) LiveFragmentFactory.Type.CallSender else LiveFragmentFactory.Type.CallReceiver)
            else -> {
            }
        }
    }

    override fun onCountDownCallback(currentTime: Long?, earn: Long?, warnTimeMill: Long?, warnShow: Boolean?) {
        LiveFragmentFactory.onCountDownCallback(this, currentTime, earn, warnTimeMill, warnShow)
    }

    private fun switchFragment(type: LiveFragmentFactory.Type) {
        // Repeated heartbeats with the same status return here, so an inflated panel is not added
        // twice.
        if (isFragmentAdded(type)) return
        println("type: $type, Live-holder: ${findViewById<FrameLayout>(R.id.ct_live_holder)}")
        LiveFragmentFactory.inflateToPanelView(type, findViewById<FrameLayout>(R.id.ct_live_holder))
        // When info is already held it is posted again for the new panel. Otherwise the other
        // party is queried: toUserId when this side is the sender, fromUserId when it is not. The
        // !! throws if the manager has no voice info.
        if (chatInfo != null) updateChatInfo(chatInfo!!) else {
            // 反之则去查询界面信息
            presenter.getChatInfo(if (HyLiveManager.isSender()) HyLiveManager.getVoiceInfo()?.toUserId!! else HyLiveManager.getVoiceInfo()?.fromUserId!!)
        }
    }

    /**
     * A panel counts as shown when the factory finds an inflated fragment of that type on this
     * activity.
     */
    private fun isFragmentAdded(type: LiveFragmentFactory.Type) = LiveFragmentFactory.getInflatedFragment(this, type) != null

    override fun showErrorDialog(failCode: FailCode) {

    }

    override fun needLightMode() = false

}
