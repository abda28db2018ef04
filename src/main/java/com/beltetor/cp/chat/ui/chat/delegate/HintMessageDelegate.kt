/*
 * MultiType binder for HintMessageModel rows. The message is parsed together with its extra info
 * and sender into a TextView that is set up so embedded links can be tapped.
 */
package com.beltetor.cp.chat.ui.chat.delegate

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.message.HintMessageModel
import com.beltetor.cp.chat.util.TextExtraInfoHelper

class HintMessageDelegate : ItemViewBinder<HintMessageModel, HintMessageDelegate.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(R.layout.ct_recycle_item_hint, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HintMessageModel) {
        val tv = holder.hintTv
        // A null message gives null text, which clears any text left over from a recycled holder.
        tv.text = item.message?.let {
            TextExtraInfoHelper.parse(it,item.extraInfo,item.sender)
        }
        // LinkMovementMethod lets clickable spans react to taps, and a highlight color of 0 stops
        // the tapped span from being painted with a highlight.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val hintTv: TextView = itemView.findViewById(R.id.ct_item_hint_tv)
    }

}
