/*
 * Sets up a debug Application: on start it selects the debug environment and writes a fixed user
 * id into AccountManager by reflection. It then configures the router, the indexed EventBus, the
 * HTTP client and the IM client, in that order. The IM connection needs a token: a cached one
 * connects at once, otherwise one is requested and the connect happens in the response callback,
 * after initRetrofit has already run. Each incoming IM message is toasted, handed on the main
 * thread to the live-chat or local-message handlers and a notification, and posted as an event.
 */
package debug

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.lzf.easyfloat.EasyFloat
import com.beltetor.cp.chat.data.event.HyOnMsgReceivedEvent
import com.beltetor.cp.chat.app.HyImNotificationManager
import com.beltetor.cp.chat.data.model.request.TokenModel
import com.beltetor.cp.chat.data.net.HyRequest
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.ui.live.manager.PhoneCallManager
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.HyEventBusIndex
import com.beltetor.cp.chat.util.manager.LocalChatMessageManager
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.callback.HyMessageReceiveListener
import com.beltetor.cp.hyim.model.callback.HyNormalCallback
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent
import com.beltetor.cp.hyim.model.message.VoiceMessageContent
import com.beltetor.cp.utils.HGHeaderUtil
import com.beltetor.cp.utils.HGHttpSignUtil
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.businessthinutil.AccountManager.RefreshTokenResult
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.finger.retrofitrequest.RetrofitProvider
import com.beltetor.finger.retrofitrequest.TimeValid.TRTimeValidManager
import com.beltetor.finger.retrofitrequest.config.IHeaderConfig
import com.beltetor.finger.retrofitrequest.config.IHttpErrorConfig
import com.beltetor.finger.retrofitrequest.config.IOkHttpBuilder
import com.beltetor.finger.retrofitrequest.config.IResponseConfig
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest
import com.beltetor.finger.tt_env_manager.HGEnv
import com.beltetor.finger.tt_env_manager.HGEnvManager
import com.beltetor.tuolog.TuoLogUtil

import java.io.File
import java.net.HttpURLConnection

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.EventBus

class App : Application() {

    /**
     * One handler on the main looper, shared by showToast so that toasts requested from any thread
     * are shown on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        HGEnvManager.init(this, false)
        // The debug environment is chosen before any network or IM setup below runs.
        HGEnvManager.getManager().env = HGEnv.Debug
        // 正在开发时候修改这里的userId
        val privateField = AccountManager::class.java.getDeclaredField("userId")
        // getDeclaredField finds the private field, but setLong would throw IllegalAccessException
        // without lifting the access check first.
        privateField.isAccessible = true
        privateField.setLong(AccountManager.getInstance(), 48L)

        AppHolder.init(this)
        initRetrofit()
        ARouter.openLog()
        ARouter.openDebug()
        ARouter.init(this)
        // installDefaultEventBus makes EventBus.getDefault() use the generated index, and it
        // throws if a default bus already exists, so it has to come before EventBusUtils.init and
        // any other getDefault call.
        EventBus.builder().addIndex(HyEventBusIndex()).installDefaultEventBus()
        EventBusUtils.init()
        HyIMHelper.getInstance().init(applicationContext, "YOUR_IM_APP_KEY")
        val token = AccountManager.getInstance().imToken
        // A null or empty cached token triggers a fetch; a failed fetch is only logged, which
        // leaves the IM client unconnected.
        if (token.isNullOrEmpty()) {
            HyRequest.tokenRequest(object : TuoRequest.RequestResult<TokenModel> {
                override fun onFailure(throwable: TuoThrowable?) {
                    TuoLogUtil.e(throwable?.message)
                }

                override fun onResponse(data: TokenModel?) {
                    // A null response skips both steps; the token is saved before connecting, so a
                    // later launch takes the cached branch.
                    data?.run {
                        AccountManager.getInstance().saveIMToken(this.token)
                        initIMToken(this.token!!)
                    }
                }
            })
        } else {
            initIMToken(token)
        }

        HyIMHelper.getInstance().setOnReceiveMessageListener(object : HyMessageReceiveListener {
            override fun onReceived(
                message: HyMessage?,
                left: Int,
                hasPackage: Boolean,
                offline: Boolean,
            ): Boolean {
                // The listener returns true only for a non-null message and false otherwise.
                message?.let {
                    it.objectName?.showToast()
                    // The work in this block is deferred to the main thread, while the event at
                    // the end is posted immediately, so subscribers can receive it before these
                    // handlers run.
                    Handler(Looper.getMainLooper()).post {
                        // Custom content goes to the live manager, and voice content only records
                        // its id when that id is non-null; any other content type reaches only the
                        // notification.
                        if (message.content is HyCustomMessageContent) {
                            HyLiveManager.voiceChatImCallback(message.content as HyCustomMessageContent)
                            println("custom msg: " + message.content)
                        } else if (message.content is VoiceMessageContent) {
                            message.messageId?.let { messageId ->
                                LocalChatMessageManager.save(messageId)
                            }
                        }
                        // A notification is shown for every non-null message, whatever its content
                        // type.
                        HyImNotificationManager.showNotification(this@App, message)
                    }


                    EventBusUtils.post(HyOnMsgReceivedEvent(message, left, hasPackage, offline))
                    return true
                }
                return false
            }
        })

        EasyFloat.init(this, true)
        PhoneCallManager.init(this)
    }

    private fun initIMToken(token: String) {
        // Either outcome is only toasted, and the connect is not retried on error.
        HyIMHelper.getInstance().connect(token, object : HyNormalCallback<String> {
            override fun onSuccess(result: String?) {
                ("成功 $result").showToast()
            }

            override fun onError(error: HyError?) {
                ("失败 $error").showToast()
            }
        })
    }

    private fun initRetrofit() {
        RetrofitProvider.getInstance().init(object : IOkHttpBuilder {
            override fun host(): String {
                return "https://api.app.example/"
            }

            override fun connectTimeOut(): Int {
                return 60
            }

            override fun readTimeOut(): Int {
                return 60
            }

            override fun writeTimeOut(): Int {
                return 60
            }

            override fun addInterceptors(builder: OkHttpClient.Builder) {
            }

            override fun cachePath(): String =
                AppHolder.getApplication().cacheDir.toString() + File.separator + "HttpCache"

            override fun cacheSize() = 10

            // Headers are rebuilt for each request, and the sign is computed from the same
            // timestamp that is sent, so the two always match. For example, a local clock of
            // 1000000 ms and a delta of 500 give x-timestamp "1000500", and that value is signed
            // together with the URL.
            override fun headConfig(): IHeaderConfig = object : IHeaderConfig {
                override fun customHeader(request: Request): MutableMap<String, String> {
                    val headMap = HGHeaderUtil.header()
                    val timestamp = System.currentTimeMillis() + TRTimeValidManager.getInstance().delta
                    headMap["x-timestamp"] = timestamp.toString()
                    headMap["x-sign"] = HGHttpSignUtil.httpSign(timestamp, request.url())
                    return headMap
                }
            }

            override fun responseHandle(): IResponseConfig = object : IResponseConfig {
                override fun failResponse(
                    path: String?,
                    method: TuoRequest.TuoRequestMethod?,
                    tuoThrowable: TuoThrowable?,
                ) {
                    // A null throwable logs "null" for both code and message.
                    TuoLogUtil.e(
                        "TuoRequestError",
                        "request error: \n" + " code: ${tuoThrowable?.code}message: ${tuoThrowable?.message}\n path: $path"
                    )
                }

                // Successful responses and plain failures are accepted with no extra handling.
                override fun successResponse(
                    path: String?,
                    method: TuoRequest.TuoRequestMethod?,
                    data: Any?,
                ) {

                }

                override fun onFailure(path: String?, throwable: Throwable?) {

                }
            }
        })
        RetrofitProvider.getInstance().httpErrorConfig = object : IHttpErrorConfig {
            override fun httpErrorResponse(code: Int, path: String?) {
                // Only a 401 starts a token refresh, and its result is ignored; every code,
                // including 401, is then logged.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AccountManager.getInstance()
                        .refreshTokenWhenInvalid401(path, object : RefreshTokenResult {
                            override fun result(success: Boolean) {
                            }
                        })
                }
                TuoLogUtil.e("RequestError", "code: $code" + "path: $path")
            }
        }
    }

    /**
     * This extension is a member, so it is usable only inside App; this@App supplies the Context
     * because this refers to the string.
     */
    fun String.showToast() {
        mainHandler.post { Toast.makeText(this@App, this, Toast.LENGTH_SHORT).show() }
    }

    private fun getCurProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The loop returns the name of the running process whose pid matches this one, or falls
        // through to null when none matches.
        for (appProcess in activityManager.runningAppProcesses) if (appProcess.pid == pid) return appProcess.processName
        return null
    }
}
