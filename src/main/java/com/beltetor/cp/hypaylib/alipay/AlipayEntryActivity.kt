/*
 * Runs the Alipay SDK payment inside a short-lived activity. The AlipayEntity is read from the
 * intent on create or new intent. payV2 then runs on a background thread, and its result map comes
 * back to the main thread through mHandler. A 9000 status triggers a server-side order check
 * through BusinessPayRequest, using the out_trade_no read from the result JSON. Other statuses
 * report an error. Outcomes go to HyPayManager, and the activity then finishes.
 */
package com.beltetor.cp.hypaylib.alipay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.beltetor.cp.hypaylib.pay.AlipayEntity
import com.beltetor.cp.hypaylib.pay.business.BusinessPayRequest
import com.beltetor.cp.hypaylib.pay.business.HyPayManager
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest

/**
 * 文件描述：阿里支付
 */

class AlipayEntryActivity : AppCompatActivity() {

    private var alipayEntity: AlipayEntity? = null

    /**
     * Created during construction on the main thread, so result handling and finish() run on the
     * UI thread.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val payResultStr = payResult.result // 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("msp", payResult.toString())
                    // Only 9000 goes on to the server check; any other status, or null, goes to
                    // onError.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        onBusiness(payResultStr)
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        onError("支付宝支付失败，错误信息:$payResult")
                    }
                }
                else -> onError("支付宝支付异常，alipay Handler what 错误")
            }
            // Runs on every path, so the activity finishes before the server check started by
            // onBusiness has answered. That callback still reports to HyPayManager.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getData reads the new entity rather than the first one.
        setIntent(intent)
        getData()
    }

    private fun getData() {
        // A missing or wrongly typed extra yields null, and payV2 then receives a null order
        // string.
        alipayEntity = intent.getSerializableExtra(DATA) as? AlipayEntity
        pay()
    }

    private fun pay() {
        // payV2 blocks until the payment ends, which is why this runs on its own thread.
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(alipayEntity?.orderInfo, true)
            Log.i("msp", result.toString())

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 必须异步调用
        Thread(payRunnable).start()
    }

    fun onSuccess() {
        HyPayManager.onSuccess()
        finish()
    }

    /**
     * Both onSuccess and onError report to HyPayManager before closing this activity.
     */
    fun onError(e: String?) {
        HyPayManager.onError(e)
        finish()
    }

    fun onBusiness(res: String) {
        try {
            val userId = HyPayManager.getInfo()?.userId
            // Example: a result of {"alipay_trade_app_pay_response":{"out_trade_no":"A1"}} gives
            // orderId A1. A missing key or non-JSON text throws and lands in the catch.
            val orderId = JSON.parseObject(res)
                    .getJSONObject(PAY_INFO)
                    .getString(ORDER_ID)
            BusinessPayRequest.payCallback(userId, orderId, object : TuoRequest.RequestResult<Boolean> {
                override fun onFailure(error: TuoThrowable?) {
                    onError(error.toString())
                }

                override fun onResponse(response: Boolean?) {
                    // Only an explicit true counts as verified; false or null fails.
                    if (response == true) {
                        onSuccess()
                    } else {
                        onError("支付宝支付失败，服务端订单校验失败")
                    }
                }
            })
        } catch (e: Exception) {
            onError("支付宝支付失败，获取不到订单id，错误信息：$e")
        }
    }

    companion object {
        const val DATA = "AlipayEntity"
        const val ORDER_ID = "out_trade_no"
        const val PAY_INFO = "alipay_trade_app_pay_response"
        const val SDK_PAY_FLAG = 1

        fun start(ctx: Context, entity: AlipayEntity) {
            val intent = Intent(ctx, AlipayEntryActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The entity travels as a Serializable extra and is read back in getData.
            intent.putExtra(DATA, entity)
            ctx.startActivity(intent)
        }
    }
}
