package com.beltetor.cp

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.RetrofitProvider
import com.blankj.utilcode.util.UtilsFileProvider
import com.blankj.utilcode.util.UtilsTransActivity
import com.cylarel.bclocalconfig.custom.BCCustomConfig
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/**
 * Runs the app as the manifest joins it, with the backend stand-in on 127.0.0.1 behind the app's
 * own host setting, and plays the Dart side.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend: BackendServer by lazy { BackendServer().start(Integer.getInteger("backend.port", 0)) }

        /** a device creates the manifest's providers at start; utilcode sets itself up in its own */
        fun createProviders() {
            Robolectric.buildContentProvider(UtilsFileProvider::class.java)
                .create(ProviderInfo().apply { authority = "com.beltetor.cp.utilcode.fileprovider"; grantUriPermissions = true })
        }
    }

    /** the device's contacts provider: each contact's _ID is its place in the book, a contact without a phone has no phone row */
    class Contacts : ContentProvider() {
        var book: List<Pair<String, String?>> = emptyList()
        val cursors = mutableListOf<Cursor>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            (if (uri.toString().contains("phones")) MatrixCursor(arrayOf("data1")).apply { book[selection!!.substringAfter("=").toInt() - 1].second?.let { addRow(arrayOf(it)) } }
            else MatrixCursor(arrayOf("_id", "display_name")).apply { book.forEachIndexed { i, contact -> addRow(arrayOf(i + 1L, contact.first)) } }).also { cursors.add(it) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** a small PNG, as Dart hands images over */
    fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** the device's address book holds these contacts (name to phone) */
    fun addressBook(book: List<Pair<String, String?>>): Contacts =
        Robolectric.buildContentProvider(Contacts::class.java).apply { get().book = book }.create(ProviderInfo().apply { authority = ContactsContract.AUTHORITY }).get()

    class Reply : MethodChannel.Result {
        var done = false
        var value: Any? = null
        var error: String? = null
        var notImplemented = false

        override fun success(result: Any?) {
            value = result
            done = true
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            error = "$errorCode: $errorMessage ($errorDetails)"
            done = true
        }

        override fun notImplemented() {
            notImplemented = true
            done = true
        }

        override fun toString() = when {
            notImplemented -> "not implemented"
            error != null -> "error $error"
            else -> "${value?.let { if (it is ByteArray) "<${it.size} bytes>" else JSON.toJSONString(it) }}"
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtBackend() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        createProviders()
        BCCustomConfig.getInstance().updateValueForKey("host", backend.url())
        System.setProperty("qiniu.upload", backend.upload.url())
        RetrofitProvider.getInstance().resetServer()
    }

    /**
     * The account is a process-wide singleton, kept across tests as in one process: each test ends
     * signed out, and the next app start registers its handlers anew, as a new process does.
     */
    @After
    fun signOut() {
        AccountManager.getInstance().logoutOption()
        ShadowLooper.idleMainLooper()
        (AccountManager::class.java.getDeclaredField("accountHandlers").apply { isAccessible = true }.get(AccountManager.getInstance()) as MutableSet<*>).clear()
    }

    /** runs the main looper, its clock going with real time, until the condition holds or the time is up; other threads get their time */
    fun within(seconds: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (condition()) return true
            if (System.currentTimeMillis() >= end) return false
            Thread.sleep(20)
        }
    }

    /** as within, failing when the time is up */
    fun waitFor(seconds: Long = 10, condition: () -> Boolean) = check(within(seconds, condition)) { "timed out" }

    /** a call that Dart makes on a channel, answered */
    fun dart(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        FlutterBoost.instance().engineProvider().dartExecutor.invokeFromDart(channel, method, arguments, reply)
        waitFor { reply.done }
        return reply
    }

    /** signs in through the request and account plugins, as the Dart side does */
    fun login(userId: Long, password: String = "123456") {
        val tag = dart("fp_flt_request_plugin", "onInit").value
        val token = dart("fp_flt_request_plugin", "tuoGet", mapOf("tag" to tag, "url" to "/oauth/token", "method" to 1,
            "params" to mapOf("grant_type" to "password", "username" to userId, "password" to password))).value as String
        val oauth = JSON.parseObject(token).getJSONObject("res").toJSONString()
        check(dart("fp_flt_account_manager_plugin", "initOauth", oauth).value == true)
    }

    /** the next activity that the app started */
    fun started() = shadowOf(app).nextStartedActivity

    /** the classes of every activity that the app started since the last look */
    fun startedPages() = generateSequence { started() }.mapNotNull { it.component?.className }.toList()

    private fun utilsTransActivity(): android.content.Intent {
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == UtilsTransActivity::class.java.name }
        return started()
    }

    /** answers the permission that utilcode's transparent activity asks for */
    fun answerPermission(grant: Boolean) {
        val intent = utilsTransActivity()
        val trans = Robolectric.buildActivity(UtilsTransActivity::class.java, intent).setup().get()
        val request = shadowOf(trans).lastRequestedPermission
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) { if (grant) 0 else -1 }
        trans.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    /** answers the draw-overlays permission that utilcode's transparent activity opens the settings for */
    fun answerOverlay(grant: Boolean) {
        val controller = Robolectric.buildActivity(UtilsTransActivity::class.java, utilsTransActivity()).setup()
        val settings = shadowOf(controller.get()).nextStartedActivityForResult
        ShadowSettings.setCanDrawOverlays(grant)
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_OK, null)
        // it finishes itself; as on a device, the finished activity is destroyed, which reports the answer
        controller.pause().stop().destroy()
    }

    /** the texts a screen shows */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
