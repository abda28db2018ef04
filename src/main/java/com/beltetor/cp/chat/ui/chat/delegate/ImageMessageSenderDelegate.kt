/*
 * Binds an outgoing image message into a chat list row. onCreateViewHolder inflates the sender
 * image layout, and ViewHolder looks up its four views once. The full onBindViewHolder fills in
 * the picture, avatar, send status and time row, and turns taps into EventBus events. The payload
 * overload redraws only the status view when the first payload is "status", and does a full bind
 * when the payload list is empty.
 */
package com.beltetor.cp.chat.ui.chat.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.enum_.SendStatus
import com.beltetor.cp.chat.data.event.OnItemClickEvent
import com.beltetor.cp.chat.data.event.OnStatusViewClickEvent
import com.beltetor.cp.chat.data.model.message.ImageMessageModel
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.HyChatTimeUtils
import com.beltetor.cp.chat.widget.SendMsgStatusView

class ImageMessageSenderDelegate : ItemViewBinder<ImageMessageModel, ImageMessageSenderDelegate.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.ct_recycle_item_img_sender, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ImageMessageModel) {
        // The first non-null source wins: if mediaUri is null but path is set, path is loaded and
        // thumbUri is ignored.
        val uri = item.mediaUri ?: item.path ?: item.thumbUri
        //加载图片内容
        GlideUtils.loadChatPic(uri, holder.picIv, item)
        //加载用户icon
        GlideUtils.loadUserIcon(item.userIcon, holder.icon)

        // A message with no status is drawn as sent successfully.
        holder.statusView.setStatus(item.status ?: SendStatus.Success)

        // When time is null the time row is hidden.
        item.time?.toLong()?.run {
            // 显示时间
            if (HyChatTimeUtils.showChatTime(this, item.lastMessageTime)) {
                holder.timeTv.visibility = View.VISIBLE
                holder.timeTv.text = HyChatTimeUtils.getTimeStringAutoShort2(this)
            } else {
                // The run block returns Unit in both branches, so the trailing elvis fallback
                // hides the row only when time is null.
                holder.timeTv.visibility = View.GONE
            }
        } ?: run { holder.timeTv.visibility = View.GONE }
        // Set on every bind, so a recycled holder posts the item it shows now, not the item it
        // showed before.
        holder.picIv.setOnClickListener {
            EventBusUtils.post(OnItemClickEvent(item))
        }
        holder.statusView.setOnErrorClick {
            EventBusUtils.post(OnStatusViewClickEvent(item))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ImageMessageModel, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // Only the first payload is checked, and any other value leaves the row as it was.
            if (payloads[0] == "status") {
                holder.statusView.setStatus(item.status ?: SendStatus.Success)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is resolved once per holder, so later binds reuse it without another lookup.
         */
        val picIv: ImageView = itemView.findViewById(R.id.ct_item_img_iv_msg)
        val icon: ImageView = itemView.findViewById(R.id.ct_item_img_iv_icon)
        val timeTv: TextView = itemView.findViewById(R.id.ct_item_img_tv_time)
        val statusView: SendMsgStatusView = itemView.findViewById(R.id.ct_item_img_status)
    }
}
