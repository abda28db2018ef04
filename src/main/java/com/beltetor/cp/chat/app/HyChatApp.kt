/*
 * Sets up the chat module when its lifecycle module is created: it registers for global
 * notifications and initialises the event bus, the IM SDK, floating windows and phone-call
 * handling. It also ties the IM connection to the account's login state. Incoming IM messages go
 * through one listener, which refreshes the IM plugin state and passes voice-chat custom messages
 * and voice messages to their managers on the main thread. The same listener shows a background
 * notification and reposts the message on the event bus. A 401 event from the notification center
 * closes an active voice chat.
 */
package com.beltetor.cp.chat.app

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter
import com.cylarel.tuoglobalnotificationcenter.eventMode.TTuoEventMode
import com.lzf.easyfloat.EasyFloat
import com.beltetor.cp.chat.data.event.HyOnMsgReceivedEvent
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.ui.live.manager.PhoneCallManager
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.manager.IMPluginEventManager
import com.beltetor.cp.chat.util.manager.LocalChatMessageManager
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.callback.HyMessageReceiveListener
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent
import com.beltetor.cp.hyim.model.message.VoiceMessageContent
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.businessthinutil.AccountManager.IAccountHandler
import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule
import java.util.HashMap

/**
 * - [ ] *说明*
 * 初始化IM，登录或退出的时候连接或者断开IM
 *
 */
class HyChatApp : LifeCycleModule(), TTuoEventMode {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        // Registering this object makes onEvent receive the event names returned by onEventName.
        TuoNotificationCenter.registerMode(this)

        //这里可以初始化EventBusUtil
        EventBusUtils.init()

        val instance = HyIMHelper.getInstance()
        instance.init(context, "YOUR_IM_APP_KEY")

        //登录的时候连接一次IM
        HyImTokenManager.connect()

        //注册IM监听
        HyIMHelper.getInstance().setOnReceiveMessageListener(object : HyMessageReceiveListener {
            // A null message triggers nothing and makes the listener return false; any non-null
            // message returns true.
            override fun onReceived(message: HyMessage?, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
                //收到IM消息
                if (message != null) {
                    IMPluginEventManager.refreshIM()

                    // The type-specific handling and the notification run later on the main
                    // thread, while the event bus post below runs right away on the calling
                    // thread, so subscribers may see the message before those steps finish.
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            //判断IM的类型，根据各种类型进行处理
                            when (message.content) {
                                is HyCustomMessageContent -> {
                                    HyLiveManager.voiceChatImCallback(message.content as HyCustomMessageContent)
                                    println("custom msg: ${message.content}")
                                }
                                is VoiceMessageContent -> {
                                    // Voice messages are recorded by id; a message without an id
                                    // is skipped.
                                    message.messageId?.let { LocalChatMessageManager.save(it) }
                                }
                            }
                            //显示该消息的通知
                            HyImNotificationManager.showNotification(context, message)
                        }
                    })

                    //IM消息通过EventBus抛给其他相关页面处理
                    EventBusUtils.post(HyOnMsgReceivedEvent(message, left, hasPackage, offline))

                    return true
                } else {
                    return false
                }
            }
        })

        // 注册退出登录回调的监听

        AccountManager.getInstance()
            .registHandler(object : IAccountHandler {
                override fun onUserBeforeLogin() {
                }

                // Each successful login reconnects IM. This adds to the connect call made at
                // startup, which only takes effect when a user is already logged in.
                override fun onUserLoginSuccess(mToUserId: Long) {
                    //登录成功后连接IM
                    HyImTokenManager.connect()
                }

                override fun onUserBeforeLoginOut(userId: Long) {
                }

                // disConnect clears the stored IM token before logging out of IM, so the next
                // login fetches a fresh token.
                override fun onUserLoginOut() {
                    //退出的时候，断开IM连接
                    HyImTokenManager.disConnect()
                }

                override fun onUserRefreshUserInfo(userInfo: HashMap<*, *>?) {
                }

            })

        // 初始化 EasyFloat
        EasyFloat.init(context.applicationContext as Application, true)

        //初始化电话
        PhoneCallManager.init(context.applicationContext as Application)
    }

    /**
     * Only the user_invalid_401 event is acted on, and only while a voice chat is in progress;
     * null or other event names do nothing.
     */
    override fun onEvent(event: String?, args: MutableMap<String, Any>?, eventType: Int) {
        if (event != null) {
            if (event == "user_invalid_401") {
                println("收到401退出操作")

                // 收到401退出语聊
                if (HyLiveManager.isChatting()) {
                    HyLiveManager.onClose()
                }
            }
        }
    }

    override fun onEventName(): Array<String> {
        return arrayOf("user_invalid_401")
    }
}
