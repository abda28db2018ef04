/*
 * Drives the app from the Dart side: each test opens MainActivity, then makes channel calls to the
 * account, request, log and cache plugins and checks their JSON replies against the local backend
 * that AppTest points the app's host at. Requests follow one pattern, onInit for a tag and then
 * tuoGet with it, and most tests first sign in with login(42). Other tests check the request
 * signature, the server-time offset, session expiry and log upload outside the channels.
 */
package com.beltetor.cp

import com.alibaba.fastjson.JSON
import com.beltetor.cp.flutter.HUFlutterActivity
import com.beltetor.cp.utils.HGHttpSignUtil
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.RetrofitProvider
import com.cylarel.bclocalconfig.custom.BCCustomConfig
import com.beltetor.finger.retrofitrequest.TimeValid.TRTimeValidManager
import com.igexin.sdk.PushManager
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream

class BackendTest : AppTest() {

    /**
     * Each test starts with MainActivity created, started and resumed, as at app start.
     */
    @Before
    fun startMainPage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Makes one request as Dart does: onInit hands back a tag, and tuoGet with that tag sends the
     * url, the method number and the params, and replies with a JSON string that is parsed here.
     */
    private fun request(url: String, method: Int, params: Map<String, Any>? = null): com.alibaba.fastjson.JSONObject {
        val tag = dart("fp_flt_request_plugin", "onInit").value
        val reply = dart("fp_flt_request_plugin", "tuoGet", mapOf("tag" to tag, "url" to url, "method" to method, "params" to params))
        return JSON.parseObject(reply.value as String)
    }

    @Test
    fun accountSessionThroughThePlugin() {
        val account = "fp_flt_account_manager_plugin"
        // The account starts signed out, since AppTest's @After signs out after every test.
        assertEquals(false, dart(account, "isLogin").value)
        login(42)
        assertEquals(true, dart(account, "isLogin").value)
        assertEquals("42", dart(account, "getUserId").value)
        val token = dart(account, "getAccessToken").value as String
        // getOauth returns the whole session as JSON, and its access_token must match the token
        // that getAccessToken returns.
        assertEquals(token, JSON.parseObject(dart(account, "getOauth").value as String).getJSONObject("oAuth2AccessToken").getString("access_token"))
        // the login reached the push alias handler
        assertTrue(PushManager.getInstance().unBindAlias(app, "42", true))
        // setUserInfo takes a JSON string, and getUserInfo gives the stored object back, whose
        // level reads as 3.
        assertEquals(true, dart(account, "setUserInfo", """{"nickName":"阿木","level":3}""").value)
        assertEquals(3, JSON.parseObject(dart(account, "getUserInfo").value as String).getIntValue("level"))
        assertEquals("1.0.0", dart(account, "versionName").value)
        assertEquals(true, dart(account, "logout").value)
        assertEquals(false, dart(account, "isLogin").value)
        // removeUserCache succeeds even while the account is signed out.
        assertEquals(true, dart(account, "removeUserCache").value)
        // An unknown method name is answered with notImplemented, not with an error.
        assertTrue(dart(account, "nope").notImplemented)
    }

    @Test
    fun requestsOfEachMethodAndTheirReplyBranches() {
        // Signs in first, so the requests below carry user 42's token.
        login(42)
        val info = request("/chat/userinfo", 0, mapOf("fromUserId" to 42, "toUserId" to 48))
        // Status 0 in the reply JSON marks success.
        assertEquals(0, info.getIntValue("status"))
        assertEquals("小鹿", info.getJSONObject("res").getJSONObject("toUser").getString("nickName"))
        assertEquals(true, request("/user/relation", 1, mapOf("userId" to 42, "followingUserId" to 48)).getBooleanValue("res"))
        assertEquals(true, request("/user/relation", 4, mapOf("userId" to 42, "followingUserId" to 48, "source" to 1)).getBooleanValue("res"))
        assertEquals(0, request("/chat/permission", 2).getIntValue("status"))
        // no such endpoint: HTTP 404, so status -1 with the code
        val put = request("/chat/userinfo", 3, mapOf("fromUserId" to 42))
        // One list per assert, so a failure shows all three fields at once.
        assertEquals(listOf(true, -1, 404), listOf(put.getBooleanValue("error"), put.getIntValue("status"), put.getIntValue("httpCode")))
        // a business error: HTTP 200 with the server's status
        val unknown = request("/chat/userinfo", 5, mapOf("fromUserId" to 42, "toUserId" to 7))
        // Method 5 on this path is answered with HTTP 404 too.
        assertEquals(404, unknown.getIntValue("httpCode"))
        val noUser = request("/chat/userinfo", 0, mapOf("fromUserId" to 42, "toUserId" to 7))
        // User 7 is unknown to the backend, which answers HTTP 200 with its own status 4004.
        assertEquals(listOf(4004, 200), listOf(noUser.getIntValue("status"), noUser.getIntValue("httpCode")))
        // query values are sent encoded
        assertEquals(0, request("/chat/userinfo", 0, mapOf("fromUserId" to 42, "toUserId" to 48, "note" to "a&toUserId=7")).getIntValue("status"))
        // a request waits for tuoGet, through a garbage collection
        val tag = dart("fp_flt_request_plugin", "onInit").value
        // The tuoGet below must still find the tag's request after this collection.
        System.gc()
        val kept = dart("fp_flt_request_plugin", "tuoGet", mapOf("tag" to tag, "url" to "/chat/userinfo", "params" to mapOf("fromUserId" to 42, "toUserId" to 48)))
        // no method given means GET; an unknown tag is answered without a request
        assertEquals(0, JSON.parseObject(kept.value as String).getIntValue("status"))
        // -2000 is the status that the plugin gives for a tag that onInit never issued.
        assertEquals(-2000, JSON.parseObject(dart("fp_flt_request_plugin", "tuoGet", mapOf("tag" to "none")).value as String).getIntValue("status"))
        // onCancel on an unknown tag still replies 1.
        assertEquals(1, dart("fp_flt_request_plugin", "onCancel", mapOf("tag" to "none")).value)
    }

    @Test
    fun aFailedRequestReportsNetworkFailure() {
        // Points the host at port 1 on loopback, where nothing listens, so the connection fails.
        BCCustomConfig.getInstance().updateValueForKey("host", "http://127.0.0.1:1/")
        // As in AppTest's setup, the host change takes effect through resetServer.
        RetrofitProvider.getInstance().resetServer()
        val failed = request("/chat/userinfo", 0)
        // A request that never reaches a server gives status -9999 and httpCode -1.
        assertEquals(listOf(-9999, -1), listOf(failed.getIntValue("status"), failed.getIntValue("httpCode")))
    }

    @Test
    fun signCoversSortedParamsPathAndTimestampWithTheSalt() {
        // The query params are out of order, and one value holds ?, & and =, so the test checks
        // both sorting and encoding.
        val url = HttpUrl.get("http://127.0.0.1/chat/userinfo?toUserId=48&fromUserId=42&url=http://a/b?c=1&d=2")
        val salt = System.getProperty("bclocalconfig.http_salt")
        // The expected form is __PATH__ with the encoded path, then the params sorted by name with
        // their values URL-encoded, then x-timestamp with the time passed to httpSign.
        val params = "__PATH__=%2Fchat%2Fuserinfo&fromUserId=42&toUserId=48&url=http%3A%2F%2Fa%2Fb%3Fc%3D1%26d%3D2&x-timestamp=1000"
        // The salt's last two chars, reversed, go before the params, and its first two chars and
        // then the whole salt go after; the leading empty string makes + build a String from the
        // chars.
        val plain = "" + salt[salt.length - 1] + salt[salt.length - 2] + params + salt[0] + salt[1] + salt
        // The MD5 of the plain text is written as 32 uppercase hex digits, zero-padded; BigInteger
        // with sign 1 reads the digest as unsigned.
        val md5 = String.format("%032X", BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.toByteArray())))
        // 1000 is the timestamp, the same one that appears as x-timestamp=1000 above.
        assertEquals(md5, HGHttpSignUtil.httpSign(1000, url))
    }

    @Test
    fun timeDeltaFollowsTheServersDateHeader() {
        // A Date header 60 s ahead of now, in the HTTP date form.
        val ahead = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(Date(System.currentTimeMillis() + 60_000))
        assertTrue(TRTimeValidManager.getInstance().validTime(ahead))
        // The range allows for the header's whole-second precision and the time spent between the
        // two calls.
        assertTrue(TRTimeValidManager.getInstance().delta in 58_000..61_000)
        val farAhead = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(Date(System.currentTimeMillis() + 600_000))
        // A header ten minutes ahead is refused.
        assertFalse(TRTimeValidManager.getInstance().validTime(farAhead))
        login(42)
        request("/chat/userinfo", 0, mapOf("fromUserId" to 42, "toUserId" to 48))
        // A real request sets the delta from the backend's Date header, which is now within a
        // second of the local clock.
        assertTrue(TRTimeValidManager.getInstance().delta in -1000..1000)
    }

    @Test
    fun anExpiredSessionIsRefreshedOrEndsAtTheLoginPage() {
        login(42)
        // With false, the session ends but can still be refreshed: the next call gets a 401, and
        // then a new token arrives.
        backend.expireSessions(42, false)
        val oldToken = AccountManager.getInstance().accessToken
        assertEquals(401, request("/chat/userinfo", 0, mapOf("fromUserId" to 42, "toUserId" to 48)).getIntValue("httpCode"))
        // Waits for a non-null token that differs from the old one.
        waitFor { AccountManager.getInstance().accessToken.let { it != null && it != oldToken } }
        // The retry with the refreshed token succeeds.
        assertEquals(0, request("/chat/userinfo", 0, mapOf("fromUserId" to 42, "toUserId" to 48)).getIntValue("status"))

        // With true, the refresh fails too, so the session ends.
        backend.expireSessions(42, true)
        // Drains the queue of started activities, so only pages started after this point are
        // counted.
        startedPages()
        request("/chat/userinfo", 0, mapOf("fromUserId" to 42, "toUserId" to 48))
        waitFor { !AccountManager.getInstance().isLogin }
        val pages = mutableListOf<android.content.Intent>()
        // Collects the started activities across looper turns until two have come.
        waitFor { pages.addAll(generateSequence { started() }); pages.size == 2 }
        // The order of the two pages isn't checked, hence the set.
        assertEquals(setOf(MainActivity::class.java.name, HUFlutterActivity::class.java.name), pages.map { it.component!!.className }.toSet())
        // The Flutter page gets the login route in its pageName extra.
        assertEquals("cp/login/main", pages.first { it.component!!.className == HUFlutterActivity::class.java.name }.getStringExtra("pageName"))
    }

    @Test
    fun logsGoToTheDaysFileAndUploadToQiniuWithTheBackendsToken() {
        login(42)
        // Info lines reach the log file and debug lines don't, as the asserts below show.
        assertEquals(true, dart("fp_flt_log_plugin", "tt_log_i", mapOf("tag" to "t", "message" to "info line")).value)
        dart("fp_flt_log_plugin", "tt_log_d", mapOf("tag" to "t", "message" to "debug line"))
        // The log file is named by today's date in dd-MM-yyyy form, in the logs folder of the
        // external files dir.
        val day = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val log = File(app.getExternalFilesDir("logs"), "$day-log.html").readText()
        assertTrue(log.contains("info line"))
        assertFalse(log.contains("debug line"))
        // The upload name must start with a millisecond time at or after this one.
        val before = System.currentTimeMillis()
        assertEquals(true, dart("fp_flt_log_plugin", "uploadLog").value)
        // The upload finishes after uploadLog replies, so the test waits for the backend to record
        // it.
        waitFor { backend.uploads.isNotEmpty() }
        val name = backend.uploads[0]
        // The name is the upload time, then user id 42 and tuoLog.zip; the message shows the name
        // when the assert fails.
        assertTrue(name, name.endsWith("42tuoLog.zip") && name.removeSuffix("42tuoLog.zip").toLong() >= before)
        // the upload service holds the zip under the issued key, and the completion handler deletes the local one
        waitFor { app.getExternalFilesDir(null)!!.listFiles()!!.none { it.name.endsWith("tuoLog.zip") } }
        // The stored zip sits under a key made of logs/, the user id and the name.
        val zip = ZipInputStream(backend.upload.files.getValue("logs/42/$name").inputStream())
        // The zip holds today's log file as its first entry.
        assertEquals("$day-log.html", zip.nextEntry!!.name)
        assertTrue(zip.readBytes().decodeToString().contains("info line"))
        // a token that the backend never issued is refused
        val issued = backend.upload.token("logs/42/other.zip")
        // Swaps the token's middle part for a Base64 of 20 zero bytes and keeps the parts around
        // it, so only that part differs from an issued token.
        val forged = issued.substringBefore(':') + ":" + Base64.getUrlEncoder().encodeToString(ByteArray(20)) + ":" + issued.substringAfterLast(':')
        // The upload service answers 401 to this token.
        assertEquals(401, UploadManager(Configuration.Builder().zone(FixedZone.zoneAs0).build()).syncPut(byteArrayOf(1), "logs/42/other.zip", forged, null).statusCode)
        assertFalse(backend.upload.files.containsKey("logs/42/other.zip"))
    }

    @Test
    fun systemCacheAddGetRemoveClean() {
        val cache = "fp_flt_cache_plugin"
        // Each cache reply is a JSON string whose value field holds the result.
        fun value(reply: Reply) = JSON.parseObject(reply.value as String).get("value")
        dart(cache, "addDataToSystemCache", mapOf("key" to "k", "value" to mapOf("n" to 1)))
        // A map value comes back as a map, so n reads back as 1.
        assertEquals(1, (value(dart(cache, "getDataToSystemCache", mapOf("key" to "k"))) as Map<*, *>)["n"])
        assertEquals(true, value(dart(cache, "isContainKeyDataToSystemCache", mapOf("key" to "k"))))
        assertEquals(true, value(dart(cache, "removeDataToSystemCache", mapOf("key" to "k"))))
        // A removed key reads back as null.
        assertNull(value(dart(cache, "getDataToSystemCache", mapOf("key" to "k"))))
        dart(cache, "addDataToSystemCache", mapOf("key" to "k2", "value" to "v"))
        dart(cache, "cleanDataToSystemCache")
        // cleanDataToSystemCache drops every key, so k2 is gone.
        assertEquals(false, value(dart(cache, "isContainKeyDataToSystemCache", mapOf("key" to "k2"))))
    }
}
