/*
 * Binds an outgoing text message into a chat list row. onCreateViewHolder inflates the sender text
 * layout, ViewHolder caches its views, and onBindViewHolder fills in the parsed text, avatar, send
 * status and time row. It also posts an OnStatusViewClickEvent through EventBusUtils when the
 * status view reports an error click. The payload overload redraws only the status view when the
 * first payload is "status", and does a full bind when the payload list is empty.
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
import com.beltetor.cp.chat.data.event.OnStatusViewClickEvent
import com.beltetor.cp.chat.data.model.message.TextMessageModel
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.HyChatTimeUtils
import com.beltetor.cp.chat.util.TextMessageParser
import com.beltetor.cp.chat.widget.SendMsgStatusView

class TextMessageSenderDelegate : ItemViewBinder<TextMessageModel, TextMessageSenderDelegate.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.ct_recycle_item_text_sender, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TextMessageModel) {

        // The text comes from TextMessageParser, using the TextView's context.
        holder.msgTv.text = TextMessageParser.parse(holder.msgTv.context, item)
        //加载用户icon
        GlideUtils.loadUserIcon(item.userIcon, holder.icon)

        /* 发送中，发送失败状态 */
        holder.statusView.setStatus(item.status ?: SendStatus.Success)

        // When time is null the time row is hidden.
        item.time?.toLong()?.run {
            // 显示时间
            if (HyChatTimeUtils.showChatTime(this, item.lastMessageTime)) {
                holder.timeTv.visibility = View.VISIBLE
                holder.timeTv.text = HyChatTimeUtils.getTimeStringAutoShort2(this)
            } else {
                // Both branches leave run returning Unit, so the trailing elvis hides the row only
                // when time is null.
                holder.timeTv.visibility = View.GONE
            }
        } ?: run { holder.timeTv.visibility = View.GONE }
        // The posted event carries the item bound in this call.
        holder.statusView.setOnErrorClick {
            EventBusUtils.post(OnStatusViewClickEvent(item))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TextMessageModel, payloads: List<Any>) {
        // An empty payload list means a full rebind, so every view is refreshed.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // Any first payload other than "status" is ignored, and the row keeps what it showed.
            if (payloads[0] == "status") {
                holder.statusView.setStatus(item.status ?: SendStatus.Success)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val msgTv: TextView = itemView.findViewById(R.id.ct_item_text_tv_msg)
        val icon: ImageView = itemView.findViewById(R.id.ct_item_text_iv_icon)
        val timeTv: TextView = itemView.findViewById(R.id.ct_item_text_tv_time)
        /**
         * Resolved once per holder, so binds reuse these views without another findViewById.
         */
        val statusView: SendMsgStatusView = itemView.findViewById(R.id.ct_item_text_status)
    }
}
