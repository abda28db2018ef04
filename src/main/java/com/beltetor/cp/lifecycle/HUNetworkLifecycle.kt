/*
 * Configures the shared Retrofit provider once at startup. It supplies the base host, timeouts and
 * cache location, along with signed per-request headers and a logging response handler. A separate
 * HTTP error hook turns a 401 into a token refresh, and logs the user out if that refresh fails.
 * After both are registered, the login status center is set up with the context.
 */
package com.beltetor.cp.lifecycle

import com.cylarel.bclocalconfig.custom.BCCustomConfig
import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter
import com.cylarel.tuoglobalnotificationcenter.events.TuoGlobalEvent
import com.beltetor.cp.utils.HGHeaderUtil
import com.beltetor.cp.utils.HGHttpSignUtil
import com.beltetor.cp.utils.LoginStatusCenter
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
import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule
import com.beltetor.tuolog.TuoLogUtil

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.Request

class HUNetworkLifecycle : LifeCycleModule() {
    override fun getPriority(): Int {
        return 19
    }

    override fun onCreate() {
        super.onCreate()
        initRetrofit()
    }

    private fun initRetrofit() {
        // Every setting comes from an anonymous IOkHttpBuilder, so the provider reads these values
        // through its callbacks rather than taking them up front.
        RetrofitProvider.getInstance().init(object : IOkHttpBuilder {
            override fun host(): String {
                // The host comes from the "host" key written by HUBasicLifecycle. The cast to
                // String throws if that key holds no value when this is called.
                return BCCustomConfig.getInstance().valueForKey("host") as String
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

            override fun cacheSize(): Int {
                return 10
            }

            override fun cachePath(): String {
                val appContext = AppHolder.getApplication()
                // The HTTP cache sits in an HttpCache folder under the application's cache
                // directory, for example <cacheDir>/HttpCache.
                return appContext.cacheDir.toString() + File.separator + "HttpCache"
            }

            override fun headConfig(): IHeaderConfig {
                return object: IHeaderConfig {
                    override fun customHeader(request: Request): MutableMap<String, String> {
                        val headers = HGHeaderUtil.header()
                        // The timestamp is the local clock plus the delta kept by
                        // TRTimeValidManager. For example, a local time of 1,000,000 ms and a
                        // delta of -500 give 999,500. The same value is sent as x-timestamp and
                        // fed into the signature with the request URL, so the two headers always
                        // match.
                        val timestamp:Long = System.currentTimeMillis() + TRTimeValidManager.getInstance().delta
                        headers["x-timestamp"] = timestamp.toString()
                        val sign = HGHttpSignUtil.httpSign(timestamp, request.url())
                        headers["x-sign"] = sign
                        return headers
                    }
                }
            }

            override fun responseHandle(): IResponseConfig {
                return object : IResponseConfig {
                    override fun failResponse(
                        path: String?,
                        method: TuoRequest.TuoRequestMethod?,
                        throwable: TuoThrowable?
                    ) {
                        // Failed requests are only logged, with the error code, message and path.
                        // No retry or user feedback happens here.
                        TuoLogUtil.e(
                            "TuoRequestError",
                            "request error: \n code: ${throwable?.code}message: ${throwable?.message}\n path: $path"
                        )
                    }

                    override fun onFailure(path: String?, throwable: Throwable?) {

                    }

                    override fun successResponse(
                        path: String?,
                        method: TuoRequest.TuoRequestMethod?,
                        response: Any?
                    ) {

                    }
                }
            }

            override fun addInterceptors(builder: OkHttpClient.Builder) {
            }
        })

        RetrofitProvider.getInstance().setHttpErrorConfig(object : IHttpErrorConfig {
            override fun httpErrorResponse(code: Int, path: String?) {
                // Only a 401 starts a token refresh for the failing path. Every code, 401
                // included, is still logged below.
                if (code == 401) {
                    AccountManager.getInstance()
                        .refreshTokenWhenInvalid401(path, object : RefreshTokenResult {
                            override fun result(success: Boolean) {
                                //如果刷新失败了，就登出
                                if (!success) {
                                    // On a failed refresh, the user_invalid_401 event is posted
                                    // before logoutOption runs, so listeners hear of it before the
                                    // account is cleared.
                                    TuoNotificationCenter.getInstance().postEvent(TuoGlobalEvent("user_invalid_401", null, 0))
                                    AccountManager.getInstance().logoutOption()
                                }
                            }
                        })
                }
                TuoLogUtil.e("RequestError", "code: $code" + "path: $path")
            }
        })

        // Login status tracking is set up only after the Retrofit config and error hook are
        // registered.
        LoginStatusCenter.instance.setup(context)
    }
}
