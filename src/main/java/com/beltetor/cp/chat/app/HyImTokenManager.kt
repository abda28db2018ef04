/*
 * Manages the IM connection using a token kept in AccountManager. connect does nothing when no
 * user is logged in. Otherwise it uses the stored token, or first fetches one from the server and
 * stores it, and then initIMToken connects the IM SDK and reports the outcome to
 * IMPluginEventManager. disConnect clears the stored token and logs out of IM, so the next connect
 * fetches a new token.
 */
package com.beltetor.cp.chat.app

import com.beltetor.cp.chat.data.model.request.TokenModel
import com.beltetor.cp.chat.data.net.HyRequest
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.callback.HyNormalCallback
import com.beltetor.cp.chat.util.manager.IMPluginEventManager
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest
import com.beltetor.tuolog.TuoLogUtil

/**
 * - [ ] *说明*
 * 管理IM token，登录后连接IM，退出时断开IM连接
 *
 */
class HyImTokenManager {
    companion object {
        /**
         *断开IM连接
         */
        fun disConnect() {
            AccountManager.getInstance().saveIMToken("")
            HyIMHelper.getInstance().logout()
        }

        /**
         *登录后需要调用IM的连接方法
         */
        fun connect() {
            if (!AccountManager.getInstance().isLogin()) {
                return
            }
            val imToken = AccountManager.getInstance().imToken
            // Null and empty tokens both count as missing; the empty string written by disConnect
            // ends up here.
            if (imToken.isNullOrEmpty()) {
                HyRequest.tokenRequest(object : TuoRequest.RequestResult<TokenModel> {
                    //本地没有token时先请求token，保存后再连接IM
                    override fun onResponse(result: TokenModel?) {
                        // A null result saves no token and attempts no connection.
                        result?.let {
                            AccountManager.getInstance().saveIMToken(it.token)
                            initIMToken(it.token!!)
                        }
                    }

                    override fun onFailure(error : TuoThrowable?) {
                        TuoLogUtil.e(error?.message)
                    }
                })
            } else {
                initIMToken(imToken)
            }
        }

        /**
         * Does not save the token; it only connects and signals true to IMPluginEventManager on
         * success or false on error.
         */
        fun initIMToken(token: String) {
            val instance = HyIMHelper.getInstance()
            instance.connect(token, object : HyNormalCallback<String> {
                override fun onSuccess(result: String?) {
                    TuoLogUtil.i(result.toString())
                    IMPluginEventManager.onIMConnect(true)
                }

                override fun onError(error: HyError?) {
                    TuoLogUtil.e(error.toString())
                    IMPluginEventManager.onIMConnect(false)
                }

            })
        }
    }
}
