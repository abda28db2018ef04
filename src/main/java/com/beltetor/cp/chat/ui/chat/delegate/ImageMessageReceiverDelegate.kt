/*
 * MultiType binder for received image messages. Each bind loads the picture and the sender's
 * avatar through GlideUtils. It then decides from the item's time and the previous message's time
 * whether to show a timestamp. Finally it wires the taps: the picture posts an OnItemClickEvent on
 * the event bus, and the avatar opens the sender's home page through HyRouterManager.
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
import com.beltetor.cp.chat.data.event.OnItemClickEvent
import com.beltetor.cp.chat.data.model.message.ImageMessageModel
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.HyChatTimeUtils
import com.beltetor.cp.chat.util.setOnFastSingleClickListener
import com.beltetor.cp.chat.util.manager.HyRouterManager
import com.beltetor.cp.chat.widget.ChatMsgOriginView

class ImageMessageReceiverDelegate :
    ItemViewBinder<ImageMessageModel, ImageMessageReceiverDelegate.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(R.layout.ct_recycle_item_img_receiver, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ImageMessageModel) {
        GlideUtils.loadChatPic(
            item.mediaUri, holder.picIv, item
        )
        GlideUtils.loadUserIcon(
            item.userIcon,
            holder.icon
        )
        // 时间
        item.time?.let {
            // The label is shown only when showChatTime accepts this time against lastMessageTime.
            // Every branch sets visibility because a recycled holder keeps the previous row's
            // state.
            if (HyChatTimeUtils.showChatTime(it, item.lastMessageTime)) {
                holder.timeTv.visibility = View.VISIBLE
                holder.timeTv.text = HyChatTimeUtils.getTimeStringAutoShort2(it)
            } else {
                holder.timeTv.visibility = View.GONE
            }
        } ?: run { holder.timeTv.visibility = View.GONE }
        // Listeners are reassigned on every bind, so a recycled holder always reports the item it
        // currently shows rather than an earlier one.
        holder.picIv.setOnClickListener {
            EventBusUtils.post(OnItemClickEvent(item))
        }
        holder.originMsgView.setOrigin(item.extraInfo)
        holder.icon.setOnFastSingleClickListener(View.OnClickListener {
            HyRouterManager.toUserHome(item.userId)
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picIv: ImageView = itemView.findViewById(R.id.ct_item_img_iv_msg)
        val icon: ImageView = itemView.findViewById(R.id.ct_item_img_iv_icon)
        val timeTv: TextView = itemView.findViewById(R.id.ct_item_img_tv_time)
        val originMsgView: ChatMsgOriginView = itemView.findViewById(R.id.ct_item_msg_origin)
    }
}
