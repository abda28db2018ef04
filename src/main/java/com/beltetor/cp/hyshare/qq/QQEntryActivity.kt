/*
 * Runs a QQ or Qzone share from a screen with no layout of its own. onCreate takes the entity that
 * QQShare stored in TuoDataTransfer, and share() picks a request builder by the entity's type and
 * msgType. Each builder fills a Bundle and hands it to the Tencent SDK with one shared listener.
 * The SDK's answer comes back through onActivityResult to that listener, which reports to
 * HyShareManager's callback and closes the screen.
 */
package com.beltetor.cp.hyshare.qq

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.beltetor.cp.hyshare.Constants
import com.beltetor.cp.hyshare.share.QQMsgType
import com.beltetor.cp.hyshare.share.QQShareEntity
import com.beltetor.cp.hyshare.share.ShareType
import com.beltetor.cp.hyshare.share.manager.HyShareManager
import com.beltetor.cp.hyshare.utils.TuoDataTransfer

class QQEntryActivity : AppCompatActivity() {

    companion object {

        /**
         * Sent as targetUrl by the QQ text, Qzone text and QQ video requests; the QQ image and
         * Qzone publish requests leave it out.
         */
        const val TARGET_URL = "http://share.example/"

        @JvmStatic
        fun start(ctx: Context) {
            val intent = Intent(ctx, QQEntryActivity::class.java)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // itself an activity, such as the application context.
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }
    }

    /**
     * Set in share() only when an entity is present; the builders call it with ?., so a null api
     * sends nothing.
     */
    private var api: Tencent? = null

    private var shareEntity: QQShareEntity? = null

    /**
     * One listener serves every request: completion maps to onSuccess, while cancel and SDK error
     * both map to onError, and each of these reports to the callback and finishes the activity.
     */
    private val listener = object : IUiListener {
        override fun onComplete(response: Any?) {
            onSuccess()
        }

        override fun onCancel() {
            onError("QQ分享已取消")
        }

        override fun onError(e: UiError?) {
            onError("QQ分享失败：${e?.errorMessage}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the entity saved by QQShare.share; if none is stored, share() returns at once.
        shareEntity = TuoDataTransfer.instance.getQQShareData()
        share()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is first passed to the SDK with the listener; only request code 10100 with
        // one of the three result codes below is also handed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener)
        if (requestCode != 10100) {
            return
        }
        // SDK返回的结果码，交给SDK解析后回调listener
        when (resultCode) {
            10103, 10104, 11103 -> Tencent.handleResultData(data, listener)
        }
    }

    private fun share() {
        if (shareEntity == null) {
            return
        }

        api = Tencent.createInstance(Constants.QQ_APP_ID, this)

        // The type picks the content kind; any other type, or a null one, sends nothing.
        when (shareEntity?.type) {
            ShareType.Text -> shareImageText()
            ShareType.Image -> shareImage()
            ShareType.Video -> shareVideo()
            else -> {}
        }
    }

    private fun shareImageText() {
        if (shareEntity == null) {
            return
        }
        // Only msgType Qzone goes to Qzone; every other value, null included, goes to a QQ chat
        // share.
        if (shareEntity?.msgType == QQMsgType.Qzone) {
            shareImageTextZone()
        } else {
            shareImageTextApp()
        }
    }

    private fun shareImage() {
        if (shareEntity == null) {
            return
        }
        if (shareEntity?.msgType == QQMsgType.Qzone) {
            shareMediaZone()
        } else {
            shareImageQQ()
        }
    }

    /**
     * Sends content as a local image file path, with no title, summary or target URL.
     */
    private fun shareImageQQ() {
        val bundle = Bundle()
        // 分享的图片类型
        bundle.putInt("req_type", 5)
        // 分享本地的图片
        bundle.putString("imageLocalUrl", shareEntity?.content)
        // 应用的名称
        bundle.putString("appName", "偷偷语音")
        api?.shareToQQ(this, bundle, listener)
    }

    private fun shareImageTextApp() {
        val bundle = Bundle()
        // 分享的类型
        bundle.putInt("req_type", 1)
        // 分享的标题
        bundle.putString("title", shareEntity?.title)
        // 分享的消息摘要
        if (shareEntity?.type == ShareType.Text) {
            // For a Text entity the content becomes the summary and the first entry of urls the
            // image; a null urls leaves imageUrl null.
            bundle.putString("summary", shareEntity?.content)
            bundle.putString("imageUrl", shareEntity?.urls?.get(0))
        } else {
            bundle.putString("summary", shareEntity?.desc)
            // 图片地址
            bundle.putString("imageUrl", shareEntity?.content)
        }
        // 分享的跳转页
        bundle.putString("targetUrl", TARGET_URL)
        api?.shareToQQ(this, bundle, listener)
    }

    private fun shareImageTextZone() {
        val bundle = Bundle()
        if (shareEntity == null) {
            return
        }
        // 分享的类型
        bundle.putInt("req_type", 1)
        // 分享的标题
        bundle.putString("title", shareEntity?.title)
        // 分享的消息摘要
        if (shareEntity?.type == ShareType.Text) {
            bundle.putString("summary", shareEntity?.content)
            bundle.putString("imageUrl", shareEntity?.urls?.get(0))
        } else {
            bundle.putString("summary", shareEntity?.desc)
            // 图片地址
            if (shareEntity?.urls == null) {
                // Qzone takes a list of image addresses, so with no urls the single content string
                // is wrapped as a one-item list, e.g. content "a.jpg" gives ["a.jpg"].
                bundle.putStringArrayList("imageUrl", arrayListOf(shareEntity?.content))
            } else {
                bundle.putStringArrayList("imageUrl", shareEntity?.urls)
            }
        }
        // 分享的跳转页
        bundle.putString("targetUrl", TARGET_URL)
        api?.shareToQzone(this, bundle, listener)
    }

    private fun shareVideo() {
        if (shareEntity == null) {
            return
        }
        if (shareEntity?.msgType == QQMsgType.Qzone) {
            shareMediaZone(true)
        } else {
            shareVideoApp()
        }
    }

    /**
     * isVideo true gives req_type 4 with content as videoPath; false gives req_type 3 with an
     * image list built as in shareImageTextZone.
     */
    private fun shareMediaZone(isVideo: Boolean = false) {
        val bundle = Bundle()
        if (shareEntity == null) {
            return
        }
        // 分享的类型
        bundle.putInt("req_type", if (isVideo) 4 else 3)
        // 分享的消息摘要
        bundle.putString("summary", shareEntity?.desc)
        if (isVideo) {
            // 视频地址
            bundle.putString("videoPath", shareEntity?.content)
        } else {
            // 图片地址
            if (shareEntity?.urls == null) {
                bundle.putStringArrayList("imageUrl", arrayListOf(shareEntity?.content))
            } else {
                bundle.putStringArrayList("imageUrl", shareEntity?.urls)
            }
        }
        // An empty Bundle is attached under extMap, so the publish request always carries that
        // key.
        val extraMap = Bundle()
        bundle.putBundle("extMap", extraMap)
        api?.publishToQzone(this, bundle, listener)
    }

    /**
     * Sends the video as a QQ chat share with req_type 2, placing content under audio_url and
     * setting cflag to 1.
     */
    private fun shareVideoApp() {
        val bundle = Bundle()
        // 分享的类型
        bundle.putInt("req_type", 2)
        // 分享的标题
        bundle.putString("title", shareEntity?.title)
        // 分享的消息摘要
        bundle.putString("summary", shareEntity?.desc)
        // 分享的跳转页
        bundle.putString("targetUrl", TARGET_URL)
        // 视频地址
        bundle.putString("audio_url", shareEntity?.content)
        bundle.putInt("cflag", 1)
        api?.shareToQQ(this, bundle, listener)
    }

    private fun onError(message: String) {
        HyShareManager.getCallback()?.onFailure(message)
        finish()
    }

    private fun onSuccess() {
        HyShareManager.getCallback()?.onSuccess()
        finish()
    }
}
