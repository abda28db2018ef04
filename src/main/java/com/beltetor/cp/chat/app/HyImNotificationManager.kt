/*
 * Builds system notifications for IM messages that arrive while the app is in the background. The
 * message-based showNotification reacts only to custom messages of type SEND_VOICE_CHAT. For those
 * it asks the server for the sender's chat info, then passes the sender's nickname and a chat-room
 * link to the title/text overload. That overload wraps the link in an intent to the push result
 * activity, or to the chat activity when that class cannot be loaded. It then posts a
 * high-priority notification on a shared channel.
 */
package com.beltetor.cp.chat.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.data.net.HyRequest
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.cp.chat.util.HyCommonUtil
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.message.HyCustomMessage
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.error.TuoThrowable
import com.beltetor.finger.retrofitrequest.request.TuoRequest
import com.beltetor.tuolog.TuoLogUtil

class HyImNotificationManager {

    companion object {

        /**
         * Nothing is shown when the app is in the foreground or the message is null; other message
         * types pass through both when blocks without effect.
         */
        fun showNotification(context: Context, message: HyMessage?) {
            //如果在后台并且有消息
            if (message != null && !HyCommonUtil.App.isForeground()) {

                //判断是否属于自定义消息，自定义消息的类型是HyCustomMessage.MessageType.SEND_VOICE_CHAT
                when (message.content) {
                    is HyCustomMessageContent -> {
                        val customMessageContent = message.content as HyCustomMessageContent
                        when (customMessageContent.messageType) {
                            HyCustomMessage.MessageType.SEND_VOICE_CHAT -> {
                                // The nickname arrives asynchronously, so the notification is
                                // posted only after the chat info request answers; a missing
                                // sender id posts nothing.
                                message.senderUserId?.let { senderUserId ->
                                    getChatInfo(senderUserId.toLong()){ fromNickName->
                                        showNotification(context, "【偷偷语音】", "$fromNickName 正在向你发起语音电话...", "bc://hu/chat/room?chatUserId=${senderUserId}&pageType=2")
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        /**
         * Requests the chat info between the logged-in user and targetId and hands the target
         * user's nickname to callback, which can receive null when the result or its user is null.
         * On failure the error is only logged and callback is not invoked; the try block catches
         * exceptions thrown while starting the request.
         */
        private fun getChatInfo(targetId: Long, callback: ((String?) -> Unit)) {
            try {
                val fromUserId = AccountManager.getInstance().userId
                HyRequest.chatInfoRequest(fromUserId, targetId, object : TuoRequest.RequestResult<ChatInfoModel> {
                    override fun onFailure(error: TuoThrowable?) {
                        TuoLogUtil.e(error?.message)
                    }

                    override fun onResponse(result: ChatInfoModel?) {
                        callback(result?.toUser?.nickName)
                    }
                })
            } catch (e: Exception) {
                TuoLogUtil.e(e.toString())
            }
        }

        private const val CLASS_ACTIVITY = "com.beltetor.cp.push.HGPushResultActivity"

        /**
         * The link travels as the routerUrl extra, and the target activity decides how to route
         * it.
         */
        fun showNotification(context: Context, title: String, message: String, link: String) {
            // 优先使用推送结果页，找不到时退回到聊天页
            var activityClass: Class<out Any>
            try {
                // Class.forName throws when the push result activity is not in the build, and that
                // selects ChatActivity instead.
                activityClass = Class.forName(CLASS_ACTIVITY)
            } catch (e: Exception) {
                activityClass = ChatActivity::class.java
            }

            //点击后跳转到这个类，这里需要对路由进行处理
            val easyPushActivityIntent: Intent = Intent(context, activityClass).apply {
                putExtra("routerUrl", link)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            val pendingIntent: PendingIntent? =
                TaskStackBuilder.create(context).run {
                    // addParentStack adds the chosen activity's declared parents to the back
                    // stack, so pressing back after opening the notification leads into the app.
                    addParentStack(activityClass)
                    addNextIntent(easyPushActivityIntent)
                    // FLAG_ONE_SHOT, so the pending intent can be sent only once. The request code
                    // comes from the link, so each caller's notification opens that caller's room.
                    getPendingIntent(link.hashCode(), PendingIntent.FLAG_ONE_SHOT)
                }

            //设置通知渠道ID，安卓8.0及以上需要使用
            val NOTIFICATION_CHANNEL_ID = "im_notify_global_channel"
            // The builder's channel id must match the channel created below for the notification
            // to appear on Android 8.0 and later.
            var notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(message) //内容
                .setAutoCancel(true) //自动消失

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) //声音
            notificationBuilder.setSound(defaultSoundUri)

            notificationBuilder.setContentIntent(pendingIntent) //设置响应的pendingIntent


            val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        "语聊",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                // Calling this for every notification is allowed: an existing channel with the
                // same id is kept rather than duplicated.
                notificationManager.createNotificationChannel(channel)
            }


            // 用当前时间作为通知id，每条通知单独显示
            notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
        }
    }
}
