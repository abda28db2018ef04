/*
 * Saves a list of image byte arrays sent on the "image_saver" channel as JPEG files in the public
 * Pictures directory, optionally inside a named subfolder. onMethodCall stores each call in
 * storeImageRequest before dispatching it. If WRITE_EXTERNAL_STORAGE is not granted, the save
 * handler requests it and returns without answering. onRequestPermissionsResult then replays the
 * stored request or answers it with an error. The activity is held through a weak reference set by
 * registerWith or the attach callbacks, which also register this plugin as the permission
 * listener. Only the latest call is kept for replay.
 */
package com.torrono.image_saver

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

class ImageSaverPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, RequestPermissionsResultListener {
    /**
     * This is lateinit, so a save call before onAttachedToActivity, or registerWith, throws on
     * first access.
     */
    lateinit var activity: WeakReference<Activity>

    // last request, replayed once the storage permission is granted
    private var storeImageRequest: StoreImageRequest? = null

    companion object {
        private const val IMAGE_FILE_EXTENSION = "jpg"
        private const val SAVE_IMAGES_METHOD_KEY = "saveImages"

        /**
         * onRequestPermissionsResult matches this code to tell this plugin's permission request
         * from the others.
         */
        private const val STORAGE_PERMISSION_REQUEST = 3

        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "image_saver")
            val plugin = ImageSaverPlugin()
            plugin.activity = WeakReference(registrar.activity())
            channel.setMethodCallHandler(plugin)
            // The registrar path registers the permission listener itself, because no activity
            // binding is involved.
            registrar.addRequestPermissionsResultListener(plugin)
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "image_saver")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        val method = call.method
        val arguments = call.arguments<Map<String, Any>>()
        // Every call, including unknown methods, replaces the stored request.
        storeImageRequest = StoreImageRequest(method, arguments, result)
        storeImageRequest?.let { onMethodCalled(it) }
    }


    private fun onMethodCalled(request: StoreImageRequest) {
        when (request.method) {
            SAVE_IMAGES_METHOD_KEY -> {
                onSaveImagesCalled(request)
            }
            else -> request.result.notImplemented()
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.activity = WeakReference(binding.activity)
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.activity = WeakReference(binding.activity)
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.d("detach", "detach")
    }


    override fun onDetachedFromActivity() {
    }

    private fun onSaveImagesCalled(request: StoreImageRequest) {
        //把輸入的參數解析出來
        val arguments = request.arguments
        // A missing or mistyped "images" value throws here, before any permission check.
        val images = arguments["images"] as List<ByteArray>
        // Any value that is not a string is treated as no directory.
        val directoryName = arguments["directoryName"] as? String

        // The Result is left open here; once the user answers the prompt,
        // onRequestPermissionsResult runs this method again with the same request.
        if (!hasWriteStoragePermission()) {
            requestStoragePermission()
            return
        }

        // A null or empty name saves to the Pictures root; "Memes" saves to Pictures/Memes.
        val path = if (directoryName.isNullOrEmpty()) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    directoryName
            )
        }
        if (!path.exists()) {
            path.mkdirs()
        }

        images.forEachIndexed { index, it ->
            // The name is the epoch milliseconds and the image's index in the call, e.g.
            // "5999_1", so each image of a call gets a file of its own.
            val fileName = "${System.currentTimeMillis()}_$index"
            val imageBitmap = BitmapFactory.decodeByteArray(it, 0, it.size)

            // Names built above have no dot, so ".jpg" is appended: "5999_1" becomes "5999_1.jpg".
            val correctFileName = makeSureNameFormatIsCorrect(fileName)
            val nameExist = File(path, correctFileName)
            if (nameExist.exists()) {
                nameExist.delete()
            }

            try {
                // use closes the stream even when compress or flush throws.
                FileOutputStream(File(path, correctFileName)).use { outputStream ->
                    imageBitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            90,
                            outputStream
                    )

                    outputStream.flush()
                }
            } catch (e: IOException) {
                // The first failed write answers with an error and stops; images already written
                // stay on disk.
                request.result.error("ERROR", "Error while saving image into file: ${e.message}", null)
                return
            }
        }

        // Reached only after every image in the list has been written.
        request.result.success(true)
    }

    /**
     * Names without a dot get ".jpg" appended. For names with a dot, an empty or different
     * extension is replaced, so "a.png" and "a." both become "a.jpg". "a.JPG" is kept, because the
     * comparison ignores case.
     */
    private fun makeSureNameFormatIsCorrect(fileName: String): String {
        return when {
            !fileName.contains('.') -> "$fileName.${IMAGE_FILE_EXTENSION}"
            fileName.substringAfterLast('.', "").isEmpty() ||
                    !fileName.substringAfterLast('.', "")
                            .equals(IMAGE_FILE_EXTENSION, true) ->
                fileName.replaceAfterLast('.', IMAGE_FILE_EXTENSION)
            else ->
                fileName
        }
    }

    private fun hasWriteStoragePermission(): Boolean {
        // If the weak reference has been cleared, get() returns null and the cast throws.
        return ContextCompat.checkSelfPermission(
                activity.get() as Context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermission() {
        // The answer arrives through onRequestPermissionsResult with request code 3.
        ActivityCompat.requestPermissions(
                activity.get() as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                STORAGE_PERMISSION_REQUEST
        )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>?,
            grantResults: IntArray?
    ): Boolean {
        // Local copy so the null check below smart-casts.
        val storeImage: StoreImageRequest? = storeImageRequest

        if (requestCode == STORAGE_PERMISSION_REQUEST && storeImage != null) {
            // Only the first grant result is read, because only one permission was requested.
            if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The replay goes through the permission check again, which now passes, so the
                // images are saved.
                onMethodCalled(storeImage)
            } else {
                storeImage.result.error("ERROR", "Saving in gallery error for $storeImage", null)
            }

            // Returning true marks the result as handled; false leaves other request codes to
            // other listeners.
            return true
        }
        return false
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    /**
     * Holds what is needed to resume a call after the permission prompt, including the Result
     * still to be answered.
     */
    data class StoreImageRequest(
            val method: String,
            val arguments: Map<String, Any>,
            val result: Result
    )

}
