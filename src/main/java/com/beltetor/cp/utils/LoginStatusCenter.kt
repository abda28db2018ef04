/*
 * Connects account state and a global event to the login screen. setup stores the context and
 * registers this object with the notification center, for the event named in onEventName, and with
 * AccountManager, for login callbacks. showLogin gates onEvent, so the login page opens once and
 * not again until onUserLoginSuccess clears the flag. setup must run before any event arrives,
 * because context is lateinit.
 */
package com.beltetor.cp.utils

import android.content.Context
import android.content.Intent

import com.cylarel.ttrouter.TRouter
import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter
import com.cylarel.tuoglobalnotificationcenter.eventMode.TTuoEventMode
import com.cylarel.tuoglobalnotificationcenter.events.TuoGlobalEvent
import com.beltetor.cp.MainActivity
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.businessthinutil.AccountManager.IAccountHandler
import com.beltetor.tttrack.TTTrackUtil

import java.util.HashMap

class LoginStatusCenter : TTuoEventMode, IAccountHandler {
    /**
     * This starts true when nobody is logged in at construction, so events that arrive then open
     * nothing until a login succeeds.
     */
    private var showLogin = AccountManager.getInstance().let { !it.isLogin }
    private lateinit var context: Context
    fun setup(context: Context){
        this.context=context
        TuoNotificationCenter.registerMode(this)
        AccountManager.getInstance().registHandler(this)
    }
    override fun onUserLoginOut() {
        TTTrackUtil.logout()
    }

    override fun onUserBeforeLoginOut(userId: Long) {

    }

    override fun onUserBeforeLogin() {

    }

    override fun onEventName(): Array<String> {
        return arrayOf("user_invalid_401")
    }

    override fun onUserLoginSuccess(userId: Long) {
        showLogin = false
        TTTrackUtil.login(userId.toString())
        // Pages that asked for a login, such as a web page through its bridge, hear of it.
        TuoNotificationCenter.getInstance().postEvent(TuoGlobalEvent("userLoginSuccess", null, 0))

    }

    override fun onUserRefreshUserInfo(userInfo: HashMap<*, *>?) {

    }

    /**
     * MainActivity starts in a new task because context need not be an activity. The login route
     * follows, and setting showLogin first blocks repeat events.
     */
    override fun onEvent(eventName: String?, args: MutableMap<String, Any>?, eventType: Int) {
        if (showLogin)
            return
        showLogin = true
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        TRouter.navigation("bc://cp/login/main?pageType=1")
    }


    companion object {
        val instance: LoginStatusCenter = LoginStatusCenter()

    }
}
