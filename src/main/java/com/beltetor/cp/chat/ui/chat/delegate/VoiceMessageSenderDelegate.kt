/*
 * Binds a sent voice message into a RecyclerView row: avatar, send status, an optional time
 * header, the duration, and a frame animation that runs while the message's isPlaying flag is set.
 * Tapping the bubble plays the audio through the shared player helper, unless a recording is in
 * progress. The player's prepared, completion and error callbacks change isPlaying on the
 * adapter's items and ask the adapter to rebind, and that rebind is what starts or stops the
 * animation. A "status" payload refreshes only the status view.
 */
package com.beltetor.cp.chat.ui.chat.delegate

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.enum_.SendStatus
import com.beltetor.cp.chat.data.event.OnStatusViewClickEvent
import com.beltetor.cp.chat.data.model.message.VoiceMessageModel
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.HyChatTimeUtils
import com.beltetor.cp.chat.util.HyMediaPlayerHelper
import com.beltetor.cp.chat.util.HyMediaRecorderHelper
import com.beltetor.cp.chat.widget.SendMsgStatusView
import com.beltetor.finger.thinutil.ToastUtil.ToastUtil

class VoiceMessageSenderDelegate : ItemViewBinder<VoiceMessageModel, VoiceMessageSenderDelegate.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picIv: LinearLayout = itemView.findViewById(R.id.ct_item_voice_iv_msg)
        val voiceIv: ImageView = itemView.findViewById(R.id.ct_item_voice_iv_voice)
        val durationTv: TextView = itemView.findViewById(R.id.ct_item_voice_tv_duration)
        val unreadIv: ImageView = itemView.findViewById(R.id.ct_item_voice_iv_unread)
        val icon: ImageView = itemView.findViewById(R.id.ct_item_voice_iv_icon)
        val timeTv: TextView = itemView.findViewById(R.id.ct_item_voice_tv_time)
        val statusView: SendMsgStatusView = itemView.findViewById(R.id.ct_item_voice_status)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        var itemView: View = inflater.inflate(R.layout.ct_recycle_item_voice_sender, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VoiceMessageModel) {
        GlideUtils.loadUserIcon(item.userIcon, holder.icon)
        // A null status is shown as Success.
        holder.statusView.setStatus(item.status ?: SendStatus.Success)

        item.time?.let {
            // The header is shown only when time is non-null and showChatTime accepts it against
            // lastMessageTime. Otherwise it is set to GONE so a recycled row does not keep an old
            // header.
            if (HyChatTimeUtils.showChatTime(it, item.lastMessageTime)) {
                holder.timeTv.visibility = View.VISIBLE
                holder.timeTv.text = HyChatTimeUtils.getTimeStringAutoShort2(it)
            } else {
                holder.timeTv.visibility = View.GONE
            }
        } ?: run { holder.timeTv.visibility = View.GONE }


        // The layout must give voiceIv an AnimationDrawable background, or this cast throws. The
        // animation follows isPlaying only at bind time, so callers must rebind the row after
        // changing the flag.
        var background: AnimationDrawable = holder.voiceIv.background as AnimationDrawable
        if (item.isPlaying) {
            background.start()
        } else {
            background.stop()
        }

        holder.durationTv.text = HyChatTimeUtils.getVoiceDuration(item.duration)

        // Always hidden in the sender row.
        holder.unreadIv.visibility = View.GONE
        holder.picIv.setOnClickListener {
            if (HyMediaRecorderHelper.instance.isRecording()) {
                ToastUtil.showNormalToast(it.context, "录音中禁止播放音频")
                return@setOnClickListener
            }

            // The local path is preferred over mediaUri. If both are null, the tap does nothing.
            val uri = item.path ?: item.mediaUri ?: return@setOnClickListener

            HyMediaPlayerHelper.instance.playSound(uri.path!!, MediaPlayer.OnCompletionListener {
                stopCurrentAnim(item)
                println("playing view 停止播放")
            }, MediaPlayer.OnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
                stopCurrentAnim(item)
                println("playing view  error 停止播放")
                // Under the MediaPlayer contract, returning false makes the player also call the
                // completion listener after this error.
                false
            }, MediaPlayer.OnPreparedListener {
                startCurrentAnim(item)
                println("playing view 开始播放")
            })

        }

        holder.statusView.setOnErrorClick(View.OnClickListener {
            // The event carries the bound item, so the receiver knows which message's status was
            // tapped.
            EventBusUtils.post(OnStatusViewClickEvent(item))
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VoiceMessageModel, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // Only the first payload is checked. Any other payload leaves the row as it is.
            if (payloads[0] == "status") {
                holder.statusView.setStatus(item.status ?: SendStatus.Success)
            }
        }
    }

    /**
     * 开始播放时，调用
     */
    private fun startCurrentAnim(item: VoiceMessageModel) {
        // Clears isPlaying on every other voice item and toggles it on the tapped one. For
        // example, with items A, B and C and B not yet playing, the result is A false, B true, C
        // false. If B was already playing, it becomes false. The full data set change then rebinds
        // every row so each animation matches its flag.
        adapter.items.forEachIndexed { _, model ->
            if (model is VoiceMessageModel)
                model.isPlaying = model == item && !item.isPlaying
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 播放完成或出错后，调用
     */
    private fun stopCurrentAnim(item: VoiceMessageModel) {
        // Notifies only the positions that equal item, so just those rows rebind and stop their
        // animation.
        adapter.items.forEachIndexed { index, model ->
            if (model == item) {
                item.isPlaying = false;
                adapter.notifyItemChanged(index)
            }
        }
    }
}
