/*
 * Binds received voice messages in a MultiType list: avatar, optional time header, origin line,
 * duration, a playing animation and an unread dot. Tapping the bubble plays the file through the
 * shared player helper and marks the message played in local storage. The player's prepared,
 * completion and error callbacks go through setPlaying, which rewrites isPlaying on the adapter's
 * items and rebinds them, so the animation follows the model rather than the view.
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
import com.beltetor.cp.chat.data.model.LocalExtraInfoModel
import com.beltetor.cp.chat.data.model.message.VoiceMessageModel
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.HyChatTimeUtils
import com.beltetor.cp.chat.util.HyMediaPlayerHelper
import com.beltetor.cp.chat.util.HyMediaRecorderHelper
import com.beltetor.cp.chat.util.manager.HyRouterManager
import com.beltetor.cp.chat.util.manager.LocalChatMessageManager
import com.beltetor.cp.chat.util.setOnFastSingleClickListener
import com.beltetor.cp.chat.widget.ChatMsgOriginView
import com.beltetor.finger.thinutil.ToastUtil.ToastUtil

/**
 * 收到的语音消息：没播过的显示未读点，点击播放后未读点消失
 */
class VoiceMessageReceiverDelegate : ItemViewBinder<VoiceMessageModel, VoiceMessageReceiverDelegate.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The bubble container; its click starts playback.
         */
        val picIv: LinearLayout = itemView.findViewById(R.id.ct_item_voice_iv_msg)
        val voiceIv: ImageView = itemView.findViewById(R.id.ct_item_voice_iv_voice)
        val durationTv: TextView = itemView.findViewById(R.id.ct_item_voice_tv_duration)
        val unreadIv: ImageView = itemView.findViewById(R.id.ct_item_voice_iv_unread)
        val icon: ImageView = itemView.findViewById(R.id.ct_item_voice_iv_icon)
        val timeTv: TextView = itemView.findViewById(R.id.ct_item_voice_tv_time)
        val originMsgView: ChatMsgOriginView = itemView.findViewById(R.id.ct_item_msg_origin)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.ct_recycle_item_voice_receiver, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VoiceMessageModel) {
        GlideUtils.loadUserIcon(item.userIcon, holder.icon)
        // Rows are recycled, so the header is hidden explicitly whenever time is null or
        // showChatTime judges it too close to lastMessageTime.
        item.time?.let {
            if (HyChatTimeUtils.showChatTime(it, item.lastMessageTime)) {
                holder.timeTv.visibility = View.VISIBLE
                holder.timeTv.text = HyChatTimeUtils.getTimeStringAutoShort2(it)
            } else {
                holder.timeTv.visibility = View.GONE
            }
        } ?: run { holder.timeTv.visibility = View.GONE }
        holder.originMsgView.setOrigin(item.extraInfo)
        // The bubble icon's background must be an AnimationDrawable, or this cast throws; it is
        // started or stopped on every bind so a recycled row does not keep animating.
        val background = holder.voiceIv.background as AnimationDrawable
        if (item.isPlaying) background.start() else background.stop()
        holder.durationTv.text = HyChatTimeUtils.getVoiceDuration(item.duration)
        // A null or unparsable extra, or voiceUnPlay not true, hides the dot.
        holder.unreadIv.visibility = if (LocalExtraInfoModel.parse(item.extra)?.voiceUnPlay == true) View.VISIBLE else View.GONE
        holder.icon.setOnFastSingleClickListener({ HyRouterManager.toUserHome(item.userId) })
        holder.picIv.setOnClickListener {
            // Playback is refused with a toast while the recorder is running.
            if (HyMediaRecorderHelper.instance.isRecording()) {
                ToastUtil.showNormalToast(it.context, "录音中禁止播放音频")
                return@setOnClickListener
            }
            // A local path wins over mediaUri; with neither, the tap does nothing, and a URI
            // without a path component makes the !! throw.
            val uri = item.path ?: item.mediaUri ?: return@setOnClickListener
            // The error listener returns false, which by the MediaPlayer contract also fires the
            // completion listener, so either way the row ends up not playing.
            HyMediaPlayerHelper.instance.playSound(uri.path!!, MediaPlayer.OnCompletionListener {
                setPlaying(item, false)
            }, MediaPlayer.OnErrorListener { _, _, _ ->
                setPlaying(item, false)
                false
            }, MediaPlayer.OnPreparedListener {
                setPlaying(item, true)
            })
            // 播过即已读
            item.id?.let {
                // The whole extra is replaced with a fresh LocalExtraInfoModel(false), before
                // playback has even started; an item without id keeps its old extra, so its dot
                // returns on the next bind.
                item.extra = LocalExtraInfoModel(false).toJsonString()
                LocalChatMessageManager.save(it, item.extra)
            }
            holder.unreadIv.visibility = View.GONE
        }
    }

    /**
     * Updates the target and any other voice item still marked playing, then rebinds each.
     * Example: item 3 is playing and item 7 becomes prepared, so index 3 turns false, index 7
     * turns true, and both rows rebind.
     */
    private fun setPlaying(item: VoiceMessageModel, playing: Boolean) {
        adapter.items.forEachIndexed { index, model ->
            if (model is VoiceMessageModel && (model == item || model.isPlaying)) {
                model.isPlaying = playing && model == item
                adapter.notifyItemChanged(index)
            }
        }
    }
}
