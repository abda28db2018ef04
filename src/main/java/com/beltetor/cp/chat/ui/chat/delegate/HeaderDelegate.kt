/*
 * MultiType binder that shows HeaderMessageModel items as a row containing a progress bar. It
 * inflates the row, but binding changes nothing, so the row always shows the layout's defaults.
 */
package com.beltetor.cp.chat.ui.chat.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.HeaderMessageModel

class HeaderDelegate : ItemViewBinder<HeaderMessageModel, HeaderDelegate.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(R.layout.ct_recycle_item_header, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HeaderMessageModel) {

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The progress bar is looked up once per holder, so later code can reach it without
         * another findViewById.
         */
        val headerPb: ProgressBar = itemView.findViewById(R.id.ct_recycle_item_pb_header)
    }

}
