/*
 * Tests the in-app web page opened through the router. It covers loading with its bar, spinner,
 * error view and reload; link handling for routes, other apps and downloads; and the BCH5Ctrl
 * JavaScript bridge for title, storage, identity headers, navigation, login and closing. The
 * page's client, download listener and bridge are reached through the WebView shadow, so tests
 * call them as the web content would.
 */
package com.beltetor.cp

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.beltetor.cp.chat.FakeActivity
import com.beltetor.cp.flutter.HUFlutterActivity
import com.beltetor.cp.webview.HGWebviewActivity
import com.beltetor.cp.webview.interation.HGInteration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class WebViewTest : AppTest() {
    /**
     * Kept so tests can reach the activity and pause it.
     */
    private lateinit var page: ActivityController<HGWebviewActivity>

    private fun open(url: String): HGWebviewActivity {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        com.cylarel.ttrouter.TRouter.navigation("bc://hu/webview/main?url=" + Uri.encode(url))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        page = Robolectric.buildActivity(HGWebviewActivity::class.java, started()).setup()
        return page.get()
    }

    /**
     * Each getter reads from the current page, so it works only after open.
     */
    private val web get() = page.get().findViewById<WebView>(R.id.hg_webview)
    private val client get() = shadowOf(web).webViewClient
    /**
     * The bridge is the object registered under BCH5Ctrl, the name the web content calls.
     */
    private val bridge get() = shadowOf(web).getJavascriptInterface("BCH5Ctrl") as HGInteration

    @Test
    fun opensTheUrlWithItsBarSpinnerAndErrorViewThatReloads() {
        val url = backend.url() + "page"
        val activity = open(url)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.webview_nav_rl).visibility)
        client.onPageStarted(web, url, null)
        // A page start shows a loading dialog, and the page finishing hides it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        client.onPageFinished(web, url)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        @Suppress("DEPRECATION")
        client.onReceivedError(web, -2, "unreachable", url)
        assertEquals(View.GONE, web.visibility)
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
        activity.findViewById<View>(R.id.error_reload_ll).performClick()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        client.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, web.visibility)

        activity.findViewById<View>(R.id.bar_back_ll).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun styleBitOneHidesTheBar() {
        // style=3 has its lowest bit set, which hides the navigation bar.
        assertEquals(View.GONE, open(backend.url() + "page?style=3").findViewById<View>(R.id.webview_nav_rl).visibility)
    }

    @Test
    fun linksRouteLoadInPlaceOrLeaveForOtherApps() {
        open(backend.url() + "page")
        startedPages()
        assertTrue(client.shouldOverrideUrlLoading(web, "bc://hu/chat/fake"))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(FakeActivity::class.java.name, started().component!!.className)
        // An ordinary https link returns false, so it loads inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://other.example/"))
        // A foreign scheme with no app to handle it is not consumed. Once an app resolves it, it
        // is consumed and opened with a view intent for that uri.
        assertFalse(client.shouldOverrideUrlLoading(web, "weixin://dl/chat"))
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/chat")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "Main" } })
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/chat"))
        assertEquals(Uri.parse("weixin://dl/chat"), started().data)
        // A download is handed off as a view intent for the file url.
        shadowOf(web).downloadListener.onDownloadStart("http://127.0.0.1/app.apk", "", "", "application/octet-stream", 10)
        assertEquals(Uri.parse("http://127.0.0.1/app.apk"), started().data)
    }

    @Test
    fun theBridgeAnswersThePagesCalls() {
        val activity = open(backend.url() + "page")
        bridge.updateTitle("活动")
        assertEquals("活动", activity.findViewById<TextView>(R.id.webview_title_txt).text)
        bridge.store("""{"key":"k","value":"v"}""")
        // store takes a JSON object with key and value, and getStore looks the value up by key.
        assertEquals("v", bridge.getStore("""{"key":"k"}"""))
        // what is no JSON object holds no key
        bridge.store("{")
        assertEquals(null, bridge.getStore(" "))
        // Before login the bridge reports user 0 and Basic authorization; after logging in as 42
        // it reports 42 and a Bearer token.
        assertEquals("0", bridge.getUserId())
        assertTrue(bridge.authorization().startsWith("Basic "))
        assertEquals("application/json", JSON.parseObject(bridge.header()).getString("Accept"))
        // The header JSON carries an Accept of application/json and the same did that getDid
        // returns.
        assertEquals(bridge.getDid(), JSON.parseObject(bridge.header()).getString("did"))

        startedPages()
        bridge.openPage("""{"url":"bc://hu/chat/fake"}""")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(FakeActivity::class.java.name, started().component!!.className)
        bridge.openGooglePlay()
        assertEquals("com.android.vending", started().getPackage())

        // Login opens the Flutter welcome page. After login the named callback runs as
        // javascript:afterLogin().
        bridge.login("""{"callback":"afterLogin"}""")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val login = started()
        assertEquals(HUFlutterActivity::class.java.name, login.component!!.className)
        assertEquals("hg/login/welcome", login.getStringExtra("pageName"))
        login(42)
        waitFor { shadowOf(web).lastEvaluatedJavascript == "javascript:afterLogin()" }
        assertEquals("42", bridge.getUserId())
        assertTrue(bridge.authorization().startsWith("Bearer "))

        page.pause()
        // Pausing the activity tells the page through javascript:pagePause().
        assertEquals("javascript:pagePause()", shadowOf(web).lastEvaluatedJavascript)
        bridge.closePage()
        assertTrue(activity.isFinishing)
    }
}
