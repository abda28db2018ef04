/*
 * Binds each EmojiModel to one grid cell. A normal item loads its emoji image through GlideUtils,
 * and a tap posts an EmojiSelectedEvent carrying that item on the event bus, so listeners get the
 * choice without holding a reference to this binder. Items of type Empty become blank,
 * non-clickable cells.
 */
package com.beltetor.cp.chat.ui.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.event.EmojiSelectedEvent
import com.beltetor.cp.chat.data.model.EmojiModel
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.GlideUtils

class EmojiDelegate : ItemViewBinder<EmojiModel, EmojiDelegate.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.ct_recycle_item_emoji, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EmojiModel) {
        // Empty items clear the image and click listener a recycled cell may hold, and return.
        if (item.type == EmojiModel.EmojiType.Empty) {
            holder.emojiIv.setImageDrawable(null)
            holder.emojiIv.setOnClickListener(null)
            return
        }

        GlideUtils.loadEmoji(item.res ,holder.emojiIv)
        // Each bind sets a new listener that captures this bind's item, so a recycled cell never
        // reports the emoji it showed before.
        holder.emojiIv.setOnClickListener {
            EventBusUtils.post(EmojiSelectedEvent(item))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is found once per holder, so binding does not search the view tree again.
         */
        val emojiIv: ImageView = itemView.findViewById(R.id.ct_recycle_item_emoji_iv)
    }
}
