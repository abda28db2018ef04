/*
 * Covers payment and sharing as Dart requests them over method channels, through to the Alipay,
 * WeChat and QQ entry activities that carry each third-party answer back. Every test starts with
 * MainActivity built and user 42 logged in. Channel calls answer on a Reply whose done, value and
 * error fields the test polls. Since the third-party apps are not installed, most paths end in an
 * error string the test pins. A package-manager entry is added where QQ has to look installed.
 */
package com.beltetor.cp

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import com.beltetor.cp.hypaylib.alipay.AlipayEntryActivity
import com.beltetor.cp.hyshare.qq.QQEntryActivity
import com.beltetor.cp.wxapi.WXEntryActivity
import com.beltetor.cp.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PayShareTest : AppTest() {

    /**
     * Kept so that a test can take the main screen down before sharing.
     */
    private lateinit var main: org.robolectric.android.controller.ActivityController<MainActivity>

    @Before
    fun signIn() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        login(42)
    }

    @Test
    fun withNoScreenAQqShareAnswersAnError() {
        // With the main screen destroyed, no activity is left for the QQ share, so it must fail
        // with the error pinned below.
        main.pause().stop().destroy()
        assertEquals("-1: act图片解析时为空 (null)", dart("flutter_share", "shareImage", mapOf("imageBytes" to png(), "type" to 2)).error)
        var failure: String? = null
        // Calling HyShareManager directly with an empty QQShareEntity shows that the same failure
        // reaches onFailure with a readable message.
        com.beltetor.cp.hyshare.share.manager.HyShareManager.share(com.beltetor.cp.hyshare.share.QQShareEntity(), object : com.beltetor.cp.hyshare.share.IHyShareCallback {
            override fun onSuccess() {}
            override fun onFailure(e: String?) { failure = e }
        })
        assertEquals("QQ分享失败：context is null", failure)
    }

    /**
     * Invokes the pay channel the way Dart does and returns the Reply without waiting, so callers
     * poll it. Type 0 takes the Alipay path and type 1 the WeChat path.
     */
    private fun pay(type: Int): Reply {
        val reply = Reply()
        com.idlefish.flutterboost.FlutterBoost.instance().engineProvider().dartExecutor
            .invokeFromDart("py_flutter_pay", "heyuPay", mapOf("userId" to 42, "itemId" to 1, "type" to type), reply)
        return reply
    }

    @Test
    fun alipayRunsPayTaskAndAnUnpaidOrderIsAnError() {
        val reply = pay(0)
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == AlipayEntryActivity::class.java.name }
        // The started intent is replayed into AlipayEntryActivity, which runs the pay task and
        // answers the Reply.
        Robolectric.buildActivity(AlipayEntryActivity::class.java, started()).setup()
        waitFor(30) { reply.done }
        // Only the prefix of the Alipay failure message is pinned.
        assertEquals(true, reply.error!!.startsWith("-1: 支付宝支付失败"))
    }

    @Test
    fun wechatPayNeedsWechatAndItsAnswerIsVerified() {
        val reply = pay(1)
        waitFor { reply.done }
        // Without WeChat installed, starting the payment fails first.
        assertEquals("-1: 微信支付 发起支付失败 (null)", reply.error)

        // WeChat's answer to the order reaches the entry activity, which verifies it: unpaid
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).setup().get()
        // errCode 0 is WeChat's success code. The entry activity still checks the order with the
        // server, which reports it unpaid.
        entry.onResp(PayResp().apply { errCode = 0 })
        // The same Reply receives a second error, so the test waits for the message to change
        // instead of for done.
        waitFor { reply.error != "-1: 微信支付 发起支付失败 (null)" }
        assertEquals("-1: 微信支付失败，服务端订单校验失败 (null)", reply.error)
    }

    @Test
    fun sharesAnImageToWechatOrQq() {
        // Type 0 shares to WeChat, which fails at once because WeChat is not installed.
        assertEquals("-1: 微信分享失败：请安装微信 (null)", dart("flutter_share", "shareImage", mapOf("imageBytes" to png(), "type" to 0)).error)

        val missing = Reply()
        com.idlefish.flutterboost.FlutterBoost.instance().engineProvider().dartExecutor
            .invokeFromDart("flutter_share", "shareImage", mapOf("imageBytes" to png(), "type" to 2), missing)
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == QQEntryActivity::class.java.name }
        Robolectric.buildActivity(QQEntryActivity::class.java, started()).setup()
        waitFor { missing.done }
        assertEquals("-1: QQ分享失败：QQ is not installed (null)", missing.error)

        // with QQ installed, its answer completes the share
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.tencent.mobileqq.PUBLISH_TO_QZONE").setPackage("com.tencent.mobileqq"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mobileqq"; name = "Share" } })
        val shared = Reply()
        com.idlefish.flutterboost.FlutterBoost.instance().engineProvider().dartExecutor
            .invokeFromDart("flutter_share", "shareImage", mapOf("imageBytes" to png(), "type" to 3), shared)
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == QQEntryActivity::class.java.name }
        val qq = Robolectric.buildActivity(QQEntryActivity::class.java, started()).setup().get()
        // QQEntryActivity starts QQ for a result. Replaying RESULT_OK with result complete and a
        // response completes the share with success true.
        val request = shadowOf(qq).nextStartedActivityForResult
        shadowOf(qq).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("result", "complete").putExtra("response", "{}"))
        waitFor { shared.done }
        assertEquals(mapOf("success" to true), shared.value)

        // WeChat's answer to a share reaches its entry activity
        val wechat = Reply()
        // A direct WeChat share whose callback writes into a Reply, so its outcome can be asserted
        // like a channel answer.
        com.beltetor.cp.hyshare.share.manager.HyShareManager.share(com.beltetor.cp.hyshare.share.WXShareEntity(), object : com.beltetor.cp.hyshare.share.IHyShareCallback {
            override fun onSuccess() = wechat.success(true)
            override fun onFailure(e: String?) = wechat.error("-1", e, null)
        })
        // The WeChat entry activity hands errCode 0 to the pending share synchronously, so the
        // value is checked without waiting.
        Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get().onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        assertEquals(true, wechat.value)
    }
}
