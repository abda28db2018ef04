/*
 * Binds each String item of a MultiType list to a gallery cell. One view holder is inflated per
 * cell, and each bind passes the string to GlideUtils.loadNormalPic to show in that cell's
 * ImageView.
 */
package com.beltetor.cp.chat.ui.live.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.util.GlideUtils

class UserGalleryDelegate : ItemViewBinder<String, UserGalleryDelegate.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.ct_recycle_item_gallery, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        GlideUtils.loadNormalPic(item, holder.pic)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up once per holder, so rebinding a recycled cell skips findViewById.
         */
        val pic: ImageView = itemView.findViewById(R.id.ct_recycle_item_gallery_iv)
    }

}
