/*
 * Connects a Flutter method channel named "fp_flt_location" to Android location, permission and
 * settings calls. onAttachedToEngine installs this object as the channel handler.
 * onAttachedToActivity gives the activity to FPContextManager, which the handlers later read as
 * their context, and adds a permission-result listener. onMethodCall keeps the channel Result in a
 * field that success and error each answer once and then clear, so the microphone reply can come
 * later from the permission listener. Location requests go to FPLocationCore along with the shared
 * FPLocationPermission, which also receives every permission result.
 */
package beltetor.com.fp_flt_location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.app.ActivityCompat

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import beltetor.com.fp_flt_location.context.FPContextManager
import beltetor.com.fp_flt_location.core.FPLocationCore
import beltetor.com.fp_flt_location.core.FPLocationPermission
import beltetor.com.fp_flt_location.core.ILocationHandler

class FpFltLocationPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Holds the reply for the latest call. A new call replaces it, and after a reply it is null,
     * so further success or error calls send nothing.
     */
    private var result: Result? = null
    /**
     * One instance is passed to every getLocation request and also fed by the permission listener,
     * so results reach whatever request FPLocationCore started with it.
     */
    private var locationPermission: FPLocationPermission? = FPLocationPermission()

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {

        // Every permission result goes to both locationPermission and onResultPermission, whatever
        // its request code. onResultPermission acts only on 10087.
        binding.addRequestPermissionsResultListener { requestCode, permissions, grantResults ->
            val locationPermission = locationPermission ?: throw NullPointerException()
            locationPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
            onResultPermission(requestCode, permissions, grantResults)
            // Claims the event only for 10087, the microphone request code; other codes are left
            // to other listeners.
            requestCode == 10087
        }

        // The activity stored here is the context the handlers read through
        // FPContextManager.getInstance().context().
        FPContextManager.init(binding.activity)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "fp_flt_location")
        channel.setMethodCallHandler(this)
    }

    /**
     * Each branch answers at once, except getLocation, which answers from its callbacks, and
     * microphone when it asks for permission, which is answered from onResultPermission.
     */
    override fun onMethodCall(methodCall: MethodCall, result: Result) {
        this.result = result

        if (methodCall.method == "getLocation") {
            FPLocationCore.getInstance()
                .getLocation(object : ILocationHandler {
                    override fun getLocationSuccess(map: Map<String, Any>) {
                        // isCanResult is checked and then cleared, so only the first success or
                        // failure callback reaches Flutter.
                        if (FPLocationCore.getInstance().isCanResult) {
                            success(map)
                            FPLocationCore.getInstance().isCanResult = false
                        }
                    }

                    override fun getLocationFail(code: Int, message: String) {
                        if (FPLocationCore.getInstance().isCanResult) {
                            // The message is sent as both the error code and the error message,
                            // and the numeric code is sent as details. For example, code 2 with
                            // "denied" becomes error("denied", "denied", 2).
                            error(message, message, code)
                            FPLocationCore.getInstance().isCanResult = false
                        }
                    }
                }, locationPermission)
        } else if (methodCall.method == "locationPermission") {
            // Below API 23 permissions are granted at install time, so no runtime check is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                success(true)
                return
            }

            val isGranted = ActivityCompat.checkSelfPermission(
                FPContextManager.getInstance().context(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        FPContextManager.getInstance().context(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED

            // The reply is true when fine or coarse location is granted, as below API 23.
            success(isGranted)
        } else if (methodCall.method == "locationSetting") {
            val context = FPContextManager.getInstance().context()
            // This opens this app's details screen in system settings. The reply is true once the
            // screen is started, without waiting for the user.
            openLocationSetting(context)

            success(true)
        } else if (methodCall.method == "microphone") {
            microphone()
        } else {
            result.notImplemented()
        }

    }

    /**
     * 麦克风权限
     */
    private fun microphone() {
        // This context is also used as the activity that shows the system permission dialog.
        val activity = FPContextManager.getInstance().context()

        if (activity == null) {
            success(false)
            return
        }

        // 没有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // 申请权限
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                10087
            )
        } else {
            // 告诉Flutter 有权限
            success(true)
        }
    }

    private fun onResultPermission(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ): Boolean {
        // Only the first entry is read because the request made with 10087 lists RECORD_AUDIO
        // alone.
        if (requestCode == 10087) {
            // 权限结果代码
            // 是否有权限
            val isPermission =
                    (permissions != null
                    && permissions.isNotEmpty()
                    && permissions[0] ==  // 权限名称 有没有RECORD_AUDIO的权限
                    Manifest.permission.RECORD_AUDIO
                    && grantResults != null
                    && grantResults.isNotEmpty()
                    && grantResults[0] ==  // 授权结果    有没有RECORD_AUDIO的对应授予结果
                    PackageManager.PERMISSION_GRANTED)

            // A missing or empty array, or a first entry other than RECORD_AUDIO, counts as denied
            // and gives false.
            if (isPermission) {
                // 有权限，告诉Flutter是有权限的
                success(true)
            } else {
                // 没有权限，告诉Flutter没有权限
                success(false)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Nothing is cleared on detach, so the channel handler and the stored context stay as they
     * were set.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    }

    override fun onDetachedFromActivity() {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity. The
     * URI has the form package:<name>.
     */
    fun openLocationSetting(context: Context) {
        val intent = Intent()
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        context.startActivity(intent)
    }

    /**
     * Clearing the result makes any later reply a no-op, because Flutter does not allow two
     * replies on one Result.
     */
    private fun success(any: Any?) {
        this.result?.success(any)
        this.result = null
    }

    private fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.result?.error(errorCode, errorMessage, errorDetails)
        this.result = null
    }
}
