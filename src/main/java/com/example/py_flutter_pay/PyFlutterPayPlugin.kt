/*
 * Flutter plugin serving the py_flutter_pay method channel: it answers a platform-version query
 * and forwards heyuPay calls to HyPayManager, turning the argument map into a HyPayInfo. Both the
 * embedding path (onAttachedToEngine) and the legacy path (registerWith) create a channel with the
 * same name and install a handler instance. Each call must reply to result exactly once, through
 * success, error or notImplemented.
 */
package com.example.py_flutter_pay

import android.os.Build

import com.beltetor.cp.hypaylib.pay.IHyPayCallback
import com.beltetor.cp.hypaylib.pay.PayType
import com.beltetor.cp.hypaylib.pay.business.HyPayInfo
import com.beltetor.cp.hypaylib.pay.business.HyPayManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry.Registrar

class PyFlutterPayPlugin : FlutterPlugin, MethodCallHandler {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel = MethodChannel(
                flutterPluginBinding.flutterEngine.dartExecutor,
                "py_flutter_pay"
        )
        channel.setMethodCallHandler(PyFlutterPayPlugin())
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else if (call.method == METHOD_PAY) {
            heyuPay(call, result)
        } else {
            result.notImplemented()
        }
    }

    private fun heyuPay(call: MethodCall, result: MethodChannel.Result) {
        // Arguments must arrive as a map; anything else, including null, goes to the error reply
        // below.
        val argument = call.arguments as? Map<String, Any?>
        if (argument != null) {
            // A key that is missing or not an Int (for example a Dart int too large for 32 bits,
            // which arrives as a Long) becomes -1.
            val userId = argument[KEY_ARG_USER_ID] as? Int ?: -1
            val itemId = argument[KEY_ARG_ITEM_ID] as? Int ?: -1
            val payType = argument[KEY_ARG_TYPE_PAY] as? Int ?: -1
            val payInfo = HyPayInfo()
            payInfo.userId = userId
            payInfo.itemId = itemId
            // Only 0 selects Alipay; any other value selects Wechat, so type 1 gives Wechat and an
            // absent type (-1) also gives Wechat.
            payInfo.payType = if (payType == 0) PayType.Alipay else PayType.Wechat
            HyPayManager.pay(payInfo,object : IHyPayCallback {
                override fun onSuccess() {
                    result.success(null)
                }

                override fun onFailure(msg: String?) {
                    // A null message becomes the text "null" through toString.
                    result.error("-1", msg.toString(), null)
                }
            })
        } else {
            result.error("-1", "heyuPay error", "MethodCall arg is null")
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }


    companion object {

        /// 用于插件注册
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "py_flutter_pay")
            channel.setMethodCallHandler(PyFlutterPayPlugin())
        }


        // --------------------- Method  ---------------------

        const val METHOD_PAY = "heyuPay"

        const val KEY_ARG_USER_ID = "userId"
        const val KEY_ARG_TYPE_PAY = "type"
        const val KEY_ARG_ITEM_ID = "itemId"
    }
}
