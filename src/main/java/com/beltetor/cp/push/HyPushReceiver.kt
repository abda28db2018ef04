/*
 * Receives push SDK callbacks, logs most of them, and turns each transmitted payload into a system
 * notification. onReceiveMessageData parses the payload as JSON into a CustomMessage and passes it
 * to sendNotification. sendNotification loads a sized image through Glide on the main thread, then
 * calls showNotification with the bitmap on success or without it on failure. showNotification
 * builds the tap intent for HGPushResultActivity, makes sure the notification channel exists on
 * Android O and later, and posts the notification.
 */
package com.beltetor.cp.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.beltetor.cp.R
import com.beltetor.ttutil.TTImageStringUtil
import com.beltetor.tuolog.TuoLogUtil

class HyPushReceiver : GTIntentService() {
    override fun onReceiveMessageData(context: Context?, message: GTTransmitMessage?) {
        message ?: return
        // Kotlin's String(ByteArray) decodes the payload as UTF-8.
        val strPayload = String(message.payload)
        TuoLogUtil.i("onReceiveMessageData $strPayload")
        // JSON that cannot be parsed is logged and dropped, so no notification appears. A parse
        // that yields null is skipped as well.
        val model = try {
            JSON.parseObject(strPayload, CustomMessage::class.java)
        } catch (e: Exception) {
            TuoLogUtil.i("onReceiveMessageData ${e.toString()}")
            return
        }
        if (model != null) {
            sendNotification(model)
        }
    }

    override fun onReceiveOnlineState(context: Context?, isOnline: Boolean) {
        TuoLogUtil.i("onReceiveOnlineState $isOnline")
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {}

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        TuoLogUtil.i("onReceiveClientId $clientId")
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
        TuoLogUtil.i("onNotificationMessageClicked ${msg?.content}")
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
        TuoLogUtil.i("onNotificationMessageArrived $msg")
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {
        TuoLogUtil.i("onReceiveServicePid $pid")
    }

    private fun sendNotification(remoteMessage: CustomMessage) {
        val imageSize = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
        val imageUrl = TTImageStringUtil.resizeImageUrl(remoteMessage.image, imageSize)
        val title = remoteMessage.title
        val content = remoteMessage.content
        val urlLink = remoteMessage.routeUrl
        // Glide must start into(target) on the main thread, so the load is posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            Glide.with(applicationContext).asBitmap().load(imageUrl)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                            showNotification(title, content, urlLink, resource)
                        }

                        // An image that fails to load still produces a notification, just without
                        // the picture.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            showNotification(title, content, urlLink, null)
                        }
                    })
        }
    }

    /**
     * The route link reaches HGPushResultActivity as the "routerUrl" extra.
     */
    fun showNotification(title: String?, message: String?, link: String?, bitmap: Bitmap?) {
        val intent = Intent(HGPushResultActivity.PUSH, null, this, HGPushResultActivity::class.java)
        intent.putExtra("routerUrl", link)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val stackBuilder = TaskStackBuilder.create(this)
        // The parent stack declared for HGPushResultActivity in the manifest is placed beneath it,
        // so Back from the opened page leads to that parent instead of leaving the app.
        stackBuilder.addParentStack(HGPushResultActivity::class.java)
        stackBuilder.addNextIntent(intent)
        // With FLAG_ONE_SHOT, this tap intent can be sent only once. The request code comes from
        // the link, so pushes with different links keep their own intents.
        val resultPendingIntent =
            stackBuilder.getPendingIntent(link.hashCode(), PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // This channel id must match the channel created below, because on O and later a
        // notification on an unregistered channel is not shown. PRIORITY_MAX matters only on older
        // releases, which have no channels.
        val notificationBuilder =
            NotificationCompat.Builder(this, "getui_notify_global_channel").setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(message)
                .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(resultPendingIntent)
        // With a picture, the expanded view shows it at full width, and bigLargeIcon(null) hides
        // the large icon while the notification is expanded.
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists is allowed and does not reset its importance, so
        // this can safely run before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //重要性等级 此处用高等级
            val importance = NotificationManager.IMPORTANCE_HIGH
            //第一个参数是渠道id
            val notificationChannel = NotificationChannel("getui_notify_global_channel", "聊天", importance)
            //在创建的时候 可以给该渠道设置名称描述等属性 此处省略
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The millisecond clock truncated to Int keeps its low 32 bits, which gives a new id for
        // each post, so notifications stack instead of replacing each other. The id may be
        // negative. Two posts in the same millisecond share an id, and the later one replaces the
        // earlier.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
    }
}
