/*
 * Bridges the "flutter_share" method channel to HyShareManager so a Dart caller can share an image
 * to a WeChat or QQ target. onMethodCall reads the image bytes and a numeric type,
 * saveBitmapToLocalPath writes the bytes as a JPEG in the app's external pictures directory, and
 * shareImages wraps that path in a share entity and answers the Result from the library callback.
 * The activity callbacks keep act pointing at the current activity, and saving needs it. Between a
 * detach and the next attach act is null, so a share in that window is answered with an error.
 */
package com.torrono.flutter_share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment

import androidx.annotation.NonNull

import com.beltetor.cp.hyshare.share.IHyShareCallback
import com.beltetor.cp.hyshare.share.QQMsgType
import com.beltetor.cp.hyshare.share.QQShareEntity
import com.beltetor.cp.hyshare.share.ShareType
import com.beltetor.cp.hyshare.share.WXMsgType
import com.beltetor.cp.hyshare.share.WXShareEntity
import com.beltetor.cp.hyshare.share.manager.HyShareManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

import java.io.File
import java.io.FileOutputStream

class FlutterSharePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Context used to locate the pictures directory; null whenever no activity is attached.
     */
    var act: Context? = null

    override fun onDetachedFromActivity() {
        act = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        act = binding.activity
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        act = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        act = null
    }


    override fun onAttachedToEngine(
        @NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        // Calls on "flutter_share" are served by this instance. Sharing needs a Context, which
        // onAttachedToActivity and onReattachedToActivityForConfigChanges supply, or registerWith
        // from its registrar.
        val channel =
            MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "flutter_share")
        channel.setMethodCallHandler(this)
    }

    companion object {

        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "flutter_share")
            // Registrar path: the Context is set here at creation, because this path does not go
            // through the activity callbacks.
            channel.setMethodCallHandler(FlutterSharePlugin().apply { act = registrar.activity() })
        }
    }


    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else if (call.method == "shareImage") {
            try {
                val arguments = call.arguments
                // Arguments that are not a map, a missing key or a wrong value type all throw a
                // cast exception, and the catch below reports it as a share error.
                arguments as Map<*, *>
                val imageBytes = arguments["imageBytes"] as ByteArray
                val type = arguments["type"] as Int
                val path = saveBitmapToLocalPath(imageBytes, result)
                // a null path has already been reported by saveBitmapToLocalPath
                if (path != null) {
                    shareImages(result, path, type)
                }
            } catch (e: Exception) {
                onError(result, "图片分享异常")
            }
        } else {
            result.notImplemented()
        }
    }

    private fun saveBitmapToLocalPath(bits: ByteArray, result: Result): String? {
        // Without a Context there is no directory to write to, so the call fails before decoding.
        if (act == null) {
            onError(result, "act图片解析时为空")
            return null
        }
        // Bytes that do not decode give a null bitmap; the compress call then throws and the catch
        // below reports it.
        val bitmap = BitmapFactory.decodeByteArray(bits, 0, bits.size)
        var fos: FileOutputStream? = null
        try {
            try {
                // App-specific directory, so no storage permission is requested on this path.
                val externalDir: File? = act?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                if (externalDir != null && !externalDir.exists()) {
                    externalDir.mkdirs()
                }
                // The file is named from the epoch milliseconds, e.g. "1700000000000.jpg", so a
                // later share in the same millisecond deletes and rewrites that file.
                val file = File(externalDir, "${System.currentTimeMillis()}.jpg")
                if (file.exists()) {
                    file.delete()
                }
                fos = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                return file.absolutePath
            } catch (e: Exception) {
                onError(result, "图片解析异常")
                return null
            }
        } finally {
            // Runs on both return paths; fos stays null if opening the file failed.
            fos?.flush()
            fos?.close()
        }
    }

    private fun shareImages(result: Result, path: String, type: Int) {

        // The type picks the target: 0 WeChat friend, 1 WeChat timeline, 2 QQ friend, 3 Qzone;
        // e.g. 3 builds a QQShareEntity with QQMsgType.Qzone. Any other value gives null and an
        // error.
        val item = when (type) {
            0, 1 -> {
                WXShareEntity().apply {
                    this.type = ShareType.Image
                    content = path
                    msgType = (if (type == 0) WXMsgType.Friend else WXMsgType.Timeline)
                }
            }

            2, 3 -> {
                QQShareEntity().apply {
                    this.type = ShareType.Image
                    content = path
                    title = "偷偷语音"
                    msgType = (if (type == 2) QQMsgType.Friend else QQMsgType.Qzone)
                }
            }

            else -> {
                null
            }
        }

        if (item != null) {
            // The Result is answered from this callback rather than from onMethodCall.
            HyShareManager.share(item, object : IHyShareCallback {
                override fun onSuccess() {
                    onSuccess(result)
                    //移除图片
                    val file = File(path)
                    // The temporary JPEG is deleted only after a successful share; after a failure
                    // it stays in the directory.
                    if (file.exists()) {
                        file.delete()
                    }
                }

                override fun onFailure(msg: String?) {
                    // A null message is reported as the text "null".
                    onError(result, msg.toString())
                }

            })
        } else {
            onError(result, "分享类型异常：$type")
        }
    }

    private fun onError(result: Result, errorMsg: String) {
        // Every error from this plugin uses the code "-1".
        result.error("-1", errorMsg, null)
    }

    private fun onSuccess(result: Result) {
        // Dart receives the map {"success": true}.
        val hm = HashMap<String, Boolean>()
        hm["success"] = true
        result.success(hm)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    }

}
