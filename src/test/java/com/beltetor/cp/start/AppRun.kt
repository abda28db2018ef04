package com.beltetor.cp.start

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.beltetor.cp.AppTest
import com.beltetor.cp.SplashActivity
import com.idlefish.flutterboost.FlutterBoost
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * Runs the app as a device would, with nobody at the screen (see the README):
 * mvn -q test -Dtest=AppRun [-Doverlay=yes|no] [-Dphone=grant|deny] [-Dpermissions=grant|deny] [-Dcontacts=FILE] [-Dcalls=FILE]
 * The device's address book holds the contacts of the contacts file (name phone, one a line). It
 * answers the splash's overlay dialog and phone permission as told, lets the splash's second pass,
 * prints each screen that shows, then makes the Dart-side calls of the calls file (one a line:
 * channel method [JSON arguments]; a string "base64:..." stands for bytes, "$last" for the value of
 * the reply before, "$last.res" for the res member of that reply's JSON) and prints each reply, or
 * "no reply" when none comes in 30 s. While a call waits, it opens the pages the app starts and
 * answers each system permission dialog as -Dpermissions tells.
 */
class AppRun : AppTest() {
    private val screens = mutableListOf<Activity>()
    private val grant = System.getProperty("permissions", "grant") == "grant"

    private fun print(activity: Activity) {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("== screen ${activity.javaClass.simpleName} title=\"${activity.title}\" texts=${texts(activity.window.decorView)}")
        dialog?.let { println("   dialog texts=${texts(it.window!!.decorView)}") }
        ShadowToast.getTextOfLatestToast()?.let { println("   toast \"$it\"") }
        ShadowToast.reset()
    }

    private val uploaded = mutableSetOf<String>()

    /**
     * opens and prints each page the app started; intents for other apps are printed as they are;
     * prints the entries of each file that lands in the upload stand-in
     */
    private fun follow() {
        ShadowLooper.idleMainLooper()
        generateSequence { started() }.toList().forEach { intent ->
            val page = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (page != null && Activity::class.java.isAssignableFrom(page)) {
                @Suppress("UNCHECKED_CAST")
                print(Robolectric.buildActivity(page as Class<Activity>, intent).setup().get().also { screens += it })
            } else if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                answer(intent)
            } else {
                println("== intent to another app: $intent")
            }
        }
        (backend.upload.files.keys - uploaded).forEach { key ->
            uploaded += key
            val zip = ZipInputStream(backend.upload.files.getValue(key).inputStream())
            println("== upload stand-in holds $key, entries ${generateSequence { zip.nextEntry?.name }.toList()}")
        }
    }

    /** the system's permission dialog, answered for the screen that asked (the splash's is answered already) */
    private fun answer(intent: Intent) {
        val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        val asker = screens.lastOrNull { shadowOf(it).lastRequestedPermission?.requestedPermissions === names } ?: return
        println("== permission dialog ${names.toList()}: ${if (grant) "granted" else "denied"}")
        if (grant) shadowOf(app).grantPermissions(*names)
        shadowOf(asker).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { if (grant) 0 else -1 }))
    }

    /** the lines of the file that a setting names, without blank lines and # comments */
    private fun lines(setting: String) =
        System.getProperty(setting)?.let { File(it).readLines() }.orEmpty().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }

    private fun dartValue(value: Any?): Any? = when (value) {
        is String -> if (value.startsWith("base64:")) Base64.getDecoder().decode(value.substring(7)) else value
        is JSONObject -> value.mapValues { dartValue(it.value) }
        is JSONArray -> value.map { dartValue(it) }
        else -> value
    }

    @Test
    fun run() {
        println("== backend stand-in at ${backend.url()}")
        addressBook(lines("contacts").map { line -> line.split(Regex("\\s+")).let { it.dropLast(1).joinToString(" ") to it.last() } })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        print(splash.also { screens += it })
        val overlay = System.getProperty("overlay", "no") == "yes"
        println("== overlay dialog: ${if (overlay) "是" else "否"}")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (overlay) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        if (overlay) answerOverlay(true)
        ShadowLooper.idleMainLooper()
        val phone = System.getProperty("phone", "grant") == "grant"
        println("== phone permission: ${if (phone) "granted" else "denied"}")
        answerPermission(phone)
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        follow()
        var last: Any? = null
        for (line in lines("calls")) {
            val parts = line.split(Regex("\\s+"), 3)
            var json = parts.getOrNull(2)
            if (json != null && "\"\$last.res\"" in json) json = json.replace("\"\$last.res\"", JSON.toJSONString(JSON.parseObject(last as String).getString("res")))
            if (json != null && "\"\$last\"" in json) json = json.replace("\"\$last\"", JSON.toJSONString(last))
            val arguments = json?.let { dartValue(JSON.parse(it)) }
            println("== dart ${parts[0]} ${parts[1]} ${json ?: ""}")
            val reply = Reply()
            FlutterBoost.instance().engineProvider().dartExecutor.invokeFromDart(parts[0], parts[1], arguments, reply)
            val replied = within(30) { follow(); reply.done }
            last = reply.value
            println(if (replied) "   reply $reply" else "   no reply")
            Thread.sleep(300)
            follow()
        }
    }
}
