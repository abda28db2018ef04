/*
 * calls the app's native Flutter plugins the way Dart would, through the FlutterBoost engine's
 * Dart executor, and checks each Reply. The calls cover location and microphone permissions and
 * settings, contacts, image saving, sharing and the router. withPermission() handles calls that
 * ask for a runtime permission: it reads the request recorded on MainActivity, answers it by
 * granting or denying, then waits for the plugin's reply. mainPage() builds MainActivity before
 * each test so the plugins have an activity to ask from.
 */
package com.beltetor.cp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.Context
import android.location.LocationManager
import android.os.Environment
import com.beltetor.cp.chat.FakeActivity
import com.example.flt_plugin_router.TuoFlutterAppRouterConfig
import com.idlefish.flutterboost.FlutterBoost
import com.torrono.flutter_share.FlutterSharePlugin
import com.torrono.image_saver.ImageSaverPlugin
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.PluginRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DevicePluginTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun mainPage() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** a call that waits for the permission dialog, which the user answers */
    private fun withPermission(channel: String, method: String, arguments: Any?, grant: Boolean): Reply {
        val reply = Reply()
        FlutterBoost.instance().engineProvider().dartExecutor.invokeFromDart(channel, method, arguments, reply)
        // the system's permission dialog answers the activity's request
        val request = shadowOf(main).nextStartedActivityForResult
        // the recorded request's intent lists the permission names asked for.
        val names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // granting in the shadow application makes later checks pass as a real grant would; the
        // result codes sent back are 0 for granted and -1 for denied, one per name.
        if (grant) shadowOf(app).grantPermissions(*names)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { if (grant) 0 else -1 }))
        waitFor { reply.done }
        return reply
    }

    private fun locationOn(on: Boolean) {
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    }

    @Test
    fun locationPermissionsAndSettings() {
        // before any grant, the permission check answers false.
        assertEquals(false, dart("fp_flt_location", "locationPermission").value)
        locationOn(true)
        // with the providers on but the permission refused, the call fails with the permission
        // error.
        val denied = withPermission("fp_flt_location", "getLocation", null, grant = false)
        assertEquals("permission error: permission error (12)", denied.error)
        locationOn(false)
        // with the permission granted but both providers off, it fails as unsupported.
        assertEquals("unSupport: unSupport (12)", withPermission("fp_flt_location", "getLocation", null, grant = true).error)
        assertEquals(true, dart("fp_flt_location", "locationPermission").value)
        // locationSetting opens this app's details page in the system settings.
        assertEquals(true, dart("fp_flt_location", "locationSetting").value)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started().action)
        // the first microphone call asks for the permission; the second is answered true with no
        // dialog, since the grant stays.
        assertEquals(true, withPermission("fp_flt_location", "microphone", null, grant = true).value)
        assertEquals(true, dart("fp_flt_location", "microphone").value)
    }

    @Test
    fun aFixComesFromAmap() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locationOn(true)
        val reply = dart("fp_flt_location", "getLocation")
        // on the JVM there is no cell or WiFi information to locate by: AMap answers its code 13
        assertTrue(reply.error!!.endsWith("#1302 (13)"))
    }

    @Test
    fun contactsAfterThePermission() {
        // the contact with no number is left out of the list returned below.
        val book = addressBook(listOf("小明" to "13800000000", "没号码" to null))
        // refused permission: error true with code 1001.
        assertEquals(mapOf("error" to true, "code" to 1001), withPermission("flutter_contact", "allContact", null, grant = false).value)
        assertEquals(mapOf("error" to false, "code" to 0, "contacts" to listOf(mapOf("name" to "小明", "phone" to "13800000000"))),
            withPermission("flutter_contact", "allContact", null, grant = true).value)
        // across these calls three cursors were opened on the address book, and each one was
        // closed.
        assertTrue(book.cursors.size == 3 && book.cursors.all { it.isClosed })
        // no page to ask from: answered as refused
        FlutterBoost.instance().engineProvider().detachFromActivity()
        assertEquals(mapOf("error" to true, "code" to 1001), dart("flutter_contact", "allContact").value)
    }

    @Test
    fun pluginsRegisteredThroughARegistrarUseItsActivity() {
        // registrar-style registration with its own messenger and MainActivity as the activity;
        // the permission-listener hook just returns the registrar.
        val messenger = DartExecutor()
        val registrar = object : PluginRegistry.Registrar {
            override fun messenger() = messenger
            override fun activity() = main
            override fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) = this
        }
        ImageSaverPlugin.registerWith(registrar)
        FlutterSharePlugin.registerWith(registrar)
        fun call(channel: String, method: String, arguments: Any?) = Reply().also { messenger.invokeFromDart(channel, method, arguments, it); waitFor { it.done } }
        // the write permission is granted ahead of time, so saving needs no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(true, call("image_saver", "saveImages", mapOf("images" to listOf(png()))).value)
        // sharing fails with code -1 when the messaging app it targets is not installed.
        assertEquals("-1: 微信分享失败：请安装微信 (null)", call("flutter_share", "shareImage", mapOf("imageBytes" to png(), "type" to 0)).error)
    }

    @Test
    fun imagesAreSavedToThePublicPictures() {
        val png = png()
        // three copies of one PNG give three separate files in a new folder under the public
        // Pictures directory, each named .jpg.
        assertEquals(true, withPermission("image_saver", "saveImages", mapOf("images" to listOf(png, png, png), "directoryName" to "偷偷"), grant = true).value)
        val saved = java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "偷偷").listFiles()!!
        assertEquals(3, saved.size)
        assertTrue(saved.all { it.name.endsWith(".jpg") })
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // with the permission denied, the error message starts with ERROR.
        assertTrue(withPermission("image_saver", "saveImages", mapOf("images" to listOf(png)), grant = false).error!!.startsWith("ERROR"))
    }

    @Test
    fun routerPlugin() {
        // the platform version reported under this Robolectric setup.
        assertEquals("Android 15", dart("flt_plugin_router", "getPlatformVersion").value)
        startedPages()
        assertEquals(1, dart("flt_plugin_router", "openUrl", "bc://hu/chat/fake").value)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(FakeActivity::class.java.name, started().component!!.className)
        // no route table holds a provider: the action is not found and Dart gets no answer
        val action = Reply()
        FlutterBoost.instance().engineProvider().dartExecutor.invokeFromDart("flt_plugin_router", "executeAction", mapOf("url" to "/app/action"), action)
        // a short wait and a run of the main looper give any answer time to arrive before the test
        // checks that none did.
        Thread.sleep(200)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertFalse(action.done)

        val heard = mutableListOf<Pair<String, Any?>>()
        // the Dart listener records each call native code sends to Dart; openURLFromFlutter sends
        // the map unchanged on the router's channel.
        FlutterBoost.instance().engineProvider().dartExecutor.setDartListener { channel, call, _ -> heard.add(channel to call.arguments) }
        TuoFlutterAppRouterConfig.getInstance().openURLFromFlutter(mapOf("url" to "cp/app/main"))
        assertEquals(listOf("flt_plugin_router" to mapOf("url" to "cp/app/main")), heard)
    }
}
