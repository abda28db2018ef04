/*
 * Binds an incoming text message into a chat list row. onCreateViewHolder inflates the receiver
 * text layout, ViewHolder caches its views, and onBindViewHolder fills in the parsed text, avatar,
 * time row and origin view. Unlike the sender rows, it shows no send status and has no payload
 * overload. Tapping the avatar opens the sender's user home through HyRouterManager.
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
import com.beltetor.cp.chat.data.model.message.TextMessageModel
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.HyChatTimeUtils
import com.beltetor.cp.chat.util.TextMessageParser
import com.beltetor.cp.chat.util.manager.HyRouterManager
import com.beltetor.cp.chat.util.setOnFastSingleClickListener
import com.beltetor.cp.chat.widget.ChatMsgOriginView

class TextMessageReceiverDelegate : ItemViewBinder<TextMessageModel, TextMessageReceiverDelegate.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.ct_recycle_item_text_receiver, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TextMessageModel) {

        // TextMessageParser builds the displayed text from the whole model, using the TextView's
        // own context.
        holder.tv.text = TextMessageParser.parse(holder.tv.context, item)
        //加载用户icon
        GlideUtils.loadUserIcon(item.userIcon, holder.icon)
        // When time is null the time row is hidden.
        item.time?.toLong()?.run {
            // 显示时间
            if (HyChatTimeUtils.showChatTime(this, item.lastMessageTime)) {
                holder.timeTv.visibility = View.VISIBLE
                holder.timeTv.text = HyChatTimeUtils.getTimeStringAutoShort2(this)
            } else {
                // The run block returns Unit here, so the trailing elvis hides the row only when
                // time is null.
                holder.timeTv.visibility = View.GONE
            }
        } ?: run { holder.timeTv.visibility = View.GONE }

        // The origin view receives the message's extraInfo on each bind, whatever its value.
        holder.originMsgView.setOrigin(item.extraInfo)

        // Registered again on each bind with the current item's userId.
        holder.icon.setOnFastSingleClickListener {
            HyRouterManager.toUserHome(item.userId)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById(R.id.ct_item_text_tv_msg)
        val icon: ImageView = itemView.findViewById(R.id.ct_item_text_iv_icon)
        val timeTv: TextView = itemView.findViewById(R.id.ct_item_text_tv_time)
        val originMsgView: ChatMsgOriginView = itemView.findViewById(R.id.ct_item_msg_origin)
    }
}
