/*
 * Builds WeChat OpenSDK requests from a WXShareEntity and sends them with IWXAPI.sendReq. share
 * checks the entity and context, creates and registers an API object, checks that WeChat is
 * installed, and then dispatches on entity.type to a builder for text, image or video. Image
 * sharing may first load a bitmap through GlideUtils, so that request is sent from the Glide
 * callback rather than inside share. Every builder fills a WXMediaMessage with the entity's title
 * and a media object, tags the request with buildTransaction and takes the scene from msgType.
 */
package com.beltetor.cp.hyshare.wx

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.beltetor.cp.hyshare.Constants
import com.beltetor.cp.hyshare.share.IHyShare
import com.beltetor.cp.hyshare.share.ShareEntity
import com.beltetor.cp.hyshare.share.ShareType
import com.beltetor.cp.hyshare.share.WXShareEntity
import com.beltetor.cp.hyshare.share.manager.HyShareManager
import com.beltetor.cp.hyshare.utils.GlideUtils

/**
 * Sends a WXShareEntity to WeChat through the OpenSDK. Failures go only to
 * HyShareManager.getCallback().
 */
class WXShare(private val ctx: Context?) : IHyShare {

    /**
     * Returns without any callback when the entity is not a WXShareEntity, while a null context or
     * missing WeChat reports failure through onError.
     */
    override fun share(entity: ShareEntity) {
        if (entity !is WXShareEntity) {
            return
        }
        if (ctx == null) {
            onError("微信分享失败：context is null")
            return
        }
        // A new API object is created and registered with Constants.WX_APP_ID on every call,
        // before the install check that uses it.
        val api = WXAPIFactory.createWXAPI(ctx, Constants.WX_APP_ID)
        api.registerApp(Constants.WX_APP_ID)
        if (!isWeiXinAppInstall(api)) {
            //微信未安装
            onError("微信分享失败：请安装微信")
            return
        }

        when (entity.type) {
            ShareType.Text -> {
                shareText(api, entity)
            }

            ShareType.Image -> {
                shareImage(api, entity)
            }

            ShareType.Video -> {
                shareVideo(api, entity)
            }

            // A null type sends nothing and reports no failure.
            null -> {}
        }
    }

    private fun isWeiXinAppInstall(api: IWXAPI): Boolean {
        return api.isWXAppInstalled
    }

    private fun shareText(api: IWXAPI, entity: WXShareEntity) {
        //初始化一个WXTextObject对象
        val textObj = WXTextObject()
        textObj.text = entity.content

        //用WXTextObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage()
        msg.title = entity.title
        msg.description = entity.content
        msg.mediaObject = textObj

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text") //transaction字段用于唯一标识一个请求
        req.message = msg
        // A null msgType falls back to scene 0, the value of SendMessageToWX.Req.WXSceneSession.
        req.scene = entity.msgType?.value ?: 0

        //调用api接口发送数据到微信
        api.sendReq(req)
    }

    private fun shareImage(api: IWXAPI, entity: WXShareEntity) {
        if (ctx==null) return
        // Chooses the image source: the URL in content wins whenever it is set, and binaryData is
        // used only when content is null. For example, content=null with binaryData set decodes
        // locally, while both null sends a null URL to Glide, which ends in onLoadFailed.
        if (entity.content != null || entity.binaryData == null) {
            GlideUtils.downloadBitmapSafely(ctx, entity.content, object : SimpleTarget<Bitmap>() {
                // The image request is sent from this callback, after Glide delivers the bitmap.
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    if (bitmap != null) {
                        shareImage(api, entity, bitmap)
                    } else {
                        onError("微信分享失败：图片加载失败")
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    onError("微信分享失败：图片加载失败")
                }
            })
        } else {
            // Reached only when content is null and binaryData was non-null at the check above.
            val data = entity.binaryData ?: throw NullPointerException()
            try {
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                shareImage(api, entity, bitmap)
            } catch (e: Exception) {
                onError("微信分享失败：图片解析失败")
            }
        }
    }

    /**
     * Unlike shareText, the description here comes from desc, not content.
     */
    private fun shareImage(api: IWXAPI, entity: WXShareEntity, bitmap: Bitmap) {
        //初始化一个WXImageObject对象
        val imgObj = WXImageObject(bitmap)

        //用WXImageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage()
        msg.title = entity.title
        msg.description = entity.desc
        msg.mediaObject = imgObj

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img") //transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = entity.msgType?.value ?: 0

        //调用api接口发送数据到微信
        api.sendReq(req)
    }

    /**
     * Treats content as the music URL, with title and desc as the message text.
     */
    private fun shareMusic(api: IWXAPI, entity: WXShareEntity) {
        //初始化一个WXMusicObject，填写url
        val music = WXMusicObject()
        music.musicUrl = entity.content

        //用WXMusicObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage()
        msg.title = entity.title
        msg.description = entity.desc
        msg.mediaObject = music

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("music")
        req.message = msg
        req.scene = entity.msgType?.value ?: 0

        //调用api接口发送数据到微信
        api.sendReq(req)
    }

    private fun shareVideo(api: IWXAPI, entity: WXShareEntity) {
        //初始化一个WXVideoObject，填写url
        val video = WXVideoObject()
        video.videoUrl = entity.content

        //用WXVideoObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage()
        msg.title = entity.title
        msg.description = entity.desc
        msg.mediaObject = video

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("video")
        req.message = msg
        req.scene = entity.msgType?.value ?: 0

        //调用api接口发送数据到微信
        api.sendReq(req)
    }

    /**
     * Same shape as shareMusic, with content as the web page URL.
     */
    private fun shareWebPage(api: IWXAPI, entity: WXShareEntity) {
        //初始化一个WXWebpageObject，填写url
        val webpage = WXWebpageObject()
        webpage.webpageUrl = entity.content

        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage()
        msg.title = entity.title
        msg.description = entity.desc
        msg.mediaObject = webpage

        //构造一个 Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = entity.msgType?.value ?: 0

        //调用api接口发送数据到微信
        api.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // Appends the current time in milliseconds to the type, so an image request built at 1234
        // ms gets img1234, and a null type gives the bare number.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Returns null and drops the message when HyShareManager has no callback registered.
     */
    private fun onError(msg: String): Unit? {
        return HyShareManager.getCallback()?.onFailure(msg)
    }

}
