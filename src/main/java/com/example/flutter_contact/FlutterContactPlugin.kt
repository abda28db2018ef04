/*
 * Reads the device's contacts for a Flutter app over the "flutter_contact" method channel and
 * returns each contact's name paired with each of its phone numbers. An "allContact" call stores
 * its reply object, then either asks for READ_CONTACTS or loads the contacts directly. If the user
 * is asked, the permission callback later finishes that same stored reply. The attached activity
 * is needed both for the permission check and for querying, so the lifecycle callbacks keep it
 * current.
 */
package com.example.flutter_contact

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.annotation.NonNull
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.PluginRegistry.Registrar

class FlutterContactPlugin : FlutterPlugin, MethodCallHandler, ActivityAware,PluginRegistry.RequestPermissionsResultListener {
    /**
     * Set only while an activity is attached and cleared on detach; when null, calls are answered
     * with error code 1001 and no permission is requested.
     */
    private var act: Activity? = null

    companion object {

        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "flutter_contact")
            channel.setMethodCallHandler(FlutterContactPlugin())
        }
    }

    /**
     * Holds the pending reply so that onRequestPermissionsResult, which runs later and without the
     * call, can complete it; each new call replaces it.
     */
    private var result: MethodChannel.Result? = null
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "flutter_contact")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        if (call.method == "allContact") {
            allContacts(call, result)
        } else {
            result.notImplemented()
        }
    }

    /**
     * With the permission already granted, the reply is sent synchronously through loadContact;
     * otherwise it waits for the permission callback, which is matched by request code 1002.
     */
    private fun allContacts(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        this.result = result
        act?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    it,
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    1002
                )
            } else {
                loadContact()
            }
        } ?: result.success(mapOf("error" to true, "code" to 1001))

    }

    /**
     * Produces a flat list with one map per phone number, not per contact. A contact with two
     * numbers yields two entries with the same name, and a contact with no number yields none.
     */
    private fun loadContact() {
        act?.let { activity ->
            val uri = ContactsContract.Contacts.CONTENT_URI
            val projection = arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
            )
            val contacts = activity.contentResolver.query(uri, projection, null, null, null)
            val contactList = mutableListOf<Map<String, Any>>()
            if (contacts != null) {
                while (contacts.moveToNext()) {
                    // Column indexes 0 and 1 follow the order of the projection array above (_ID,
                    // then DISPLAY_NAME).
                    val id = contacts.getLong(0)
                    val name = contacts.getString(1)
                    val phoneProjection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    // Runs one phone query per contact, filtered by that contact's id; a null
                    // cursor just skips the contact.
                    val phones = activity.contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        phoneProjection,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                        null,
                        null
                    )
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            contactList.add(mapOf("name" to name, "phone" to phones.getString(0)))
                        }
                        phones.close()
                    }
                }
                contacts.close()
            }
            // Any exception thrown while sending the list is turned into the same error map (code
            // 1001) used for the other failures.
            try {
                result?.success(
                    mapOf(
                        "error" to false,
                        "code" to 0,
                        "contacts" to contactList
                    )
                )
            } catch (e: Exception) {
                result?.success(
                    mapOf(
                        "error" to true,
                        "code" to 1001
                    )
                )
            }
        } ?: result?.success(
            // no attached activity to query contacts with
            mapOf(
                "error" to true,
                "code" to 1001
            )
        )

    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromActivity() {
        act = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        act = binding.activity
        // Removing before adding keeps the listener registered once, even though both attach
        // callbacks register it.
        binding.removeRequestPermissionsResultListener(this)
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        act = binding.activity
        binding.removeRequestPermissionsResultListener(this)
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        act = null
    }

    /**
     * The request code must match the 1002 passed to requestPermissions in allContacts; only the
     * first grant result is checked because only one permission is requested.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ): Boolean {
        when (requestCode) {
            1002 -> {
                if (grantResults?.isNotEmpty() == true &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    loadContact()
                } else {
                    result?.success(
                        mapOf(
                            "error" to true,
                            "code" to 1001
                        )
                    )
                }
                // Returning true marks this result as handled here; other codes return false so
                // other listeners can take them.
                return true
            }
        }
        return false
    }
}
