package com.beltetor.cp

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.beltetor.cp.chat.FakeActivity
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.cp.chat.ui.live.LiveActivity
import com.beltetor.cp.flutter.HUFlutterActivity
import com.beltetor.cp.webview.HGWebviewActivity
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.finger.retrofitrequest.RetrofitProvider
import com.beltetor.finger.tt_lifecycle.TTLifecycleManager
import com.beltetor.finger.tt_lifecycle.util.ILifeCycleModule
import com.cylarel.ttrouter.TRouter
import com.example.flt_plugin_router.FPFlutterActivity
import com.idlefish.flutterboost.FlutterBoost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {

    @Test
    fun appStartRunsSetupAndModulesByPriority() {
        // App start must register the application in AppHolder and build the Retrofit instance.
        assertEquals(app, AppHolder.getApplication())
        assertNotNull(RetrofitProvider.getInstance().retrofit)
        // lifeCycleArray is private and is read by reflection, so renaming it breaks this test.
        val field = TTLifecycleManager::class.java.getDeclaredField("lifeCycleArray").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") val modules = field.get(TTLifecycleManager.getInstance()) as List<ILifeCycleModule>
        assertEquals(8, modules.size)
        // Modules must be kept in descending priority order; comparing with the sorted copy proves
        // it.
        assertEquals(modules.map { it.priority }.sortedDescending(), modules.map { it.priority })
    }

    @Test
    fun splashAsksThenOpensTheMainPageAfterOneSecond() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative answer to the splash dialog still lets start-up continue.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Even with the permission denied, the splash goes on to the main page.
        answerPermission(grant = false)
        // After 900 ms the main page has not started; 100 ms more, one second in total, starts it
        // exactly once.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        assertFalse(MainActivity::class.java.name in startedPages())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(listOf(MainActivity::class.java.name), startedPages())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainPageHostsTheFlutterMainPageAndBackKeepsIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("cp/app/main", main.containerUrl)
        assertEquals(listOf("cp/app/main"), texts(main.window.decorView))
        // Back on the main page must not finish it, so the Flutter main page stays.
        main.onBackPressed()
        assertFalse(main.isFinishing)
    }

    @Test
    fun dartOpensFlutterAndNativePages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With flutter true in urlParams the page opens in FPFlutterActivity for a result, and the
        // params arrive as strings, so popup reads "true".
        dart("flutter_boost", "openPage", mapOf("url" to "cp/mine/edit", "urlParams" to mapOf("flutter" to true, "popup" to true)))
        val flutter = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(FPFlutterActivity::class.java.name, flutter.component!!.className)
        val page = Robolectric.buildActivity(FPFlutterActivity::class.java, flutter).setup().get()
        assertEquals("cp/mine/edit", page.containerUrl)
        assertEquals("true", page.containerUrlParams["popup"])

        // Without the flutter flag the page degrades to HUFlutterActivity. The note value with &,
        // space and # checks that params are not split like a query string.
        dart("flutter_boost", "openPage", mapOf("url" to "hu/mine/main", "urlParams" to mapOf("pageType" to "1", "userId" to "48", "note" to "1&2 #3")))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val degraded = started()
        assertEquals(HUFlutterActivity::class.java.name, degraded.component!!.className)
        val basic = Robolectric.buildActivity(HUFlutterActivity::class.java, degraded).setup().get()
        assertEquals("hu/mine/main", basic.containerUrl)
        assertEquals("48", basic.containerUrlParams["userId"])
        assertEquals("1&2 #3", basic.containerUrlParams["note"])
    }

    @Test
    fun routeTablesReachEveryNativePage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Maps each link to the activity it must start. The webview url is percent-encoded so its
        // own slashes and colon survive as one parameter.
        val routes = mapOf(
            "bc://hu/chat/room?chatUserId=48" to ChatActivity::class.java,
            "bc://hu/chat/live" to LiveActivity::class.java,
            "bc://hu/chat/fake" to FakeActivity::class.java,
            "bc://hu/webview/main?url=http%3A%2F%2F127.0.0.1%2F" to HGWebviewActivity::class.java,
            "bc://hu/flutter/basic?pageName=hu/report/main" to HUFlutterActivity::class.java
        )
        for ((url, page) in routes) {
            TRouter.navigation(url)
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            // The url is the failure message, so a broken route names itself.
            assertEquals(url, page.name, started().component!!.className)
        }
        assertNotNull(FlutterBoost.instance().engineProvider())
    }
}
