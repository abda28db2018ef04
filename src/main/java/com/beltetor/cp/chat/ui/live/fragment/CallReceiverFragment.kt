/*
 * Drives the receiver side of a voice call screen. Clicks on minimize, mute, end and speakerphone
 * are posted as LiveEvents on the event bus, while the fragment itself subscribes to
 * LiveUserInfoEvent to fill in both avatars and the title. The mic and speakerphone icons are read
 * from HyLiveManager and drawn above their labels by setState. Outside code calls
 * onCountDownCallback with elapsed time, earnings and low-balance warning data, and those view
 * updates run through handler.
 */
package com.beltetor.cp.chat.ui.live.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.event.LiveEvent
import com.beltetor.cp.chat.data.event.LiveUserInfoEvent
import com.beltetor.cp.chat.ui.base.BaseFragment
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.HyCommonUtil
import com.beltetor.cp.chat.util.setOnFastSingleClickListener
import com.beltetor.cp.chat.widget.MarqueeTextView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallReceiverFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.ct_fragment_dial_receiver

    override fun init() {
        requireView().findViewById<ImageView>(R.id.ct_dial_iv_minimize).setOnClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.Minimize))
        }

        // Posts the mute request, then redraws the icon from whatever mute state HyLiveManager
        // reports at that moment.
        requireView().findViewById<TextView>(R.id.ct_dial_tv_mute_mic).setOnFastSingleClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.CallToMute))
            setMic()
        }

        requireView().findViewById<TextView>(R.id.ct_dial_tv_end).setOnFastSingleClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.CallToEnd))
        }

        requireView().findViewById<TextView>(R.id.ct_dial_tv_speakerphone).setOnFastSingleClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.CallToSpeakerphone))
        }

        // Registered here and unregistered in onDestroyView, so onRefresh only receives events
        // while the view exists.
        EventBusUtils.register(this)
        // Both icons start from HyLiveManager's current state, so they match it when the view is
        // built.
        setSpeakerphone()
        setMic()

        // Starts a permission request only when live permissions are missing. The buttons above
        // are wired in either case.
        if(!HyCommonUtil.Permission.isLiveGranted()) {
            HyCommonUtil.Permission.liveRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: LiveUserInfoEvent) {
        // A null usersInfo skips both blocks. toUser supplies the _to avatar and the nickname
        // shown in the title, and fromUser supplies only the _from avatar.
        event.usersInfo?.toUser?.let {
            val avatar = it.avatar
            GlideUtils.loadNormalPic(avatar,requireView().findViewById(R.id.ct_dial_receiver_iv_to))
            requireView().findViewById<MarqueeTextView>(R.id.ct_dial_tv_title).text = "和${it.nickName}的语音聊天"
        }
        event.usersInfo?.fromUser?.let {
            val avatar = it.avatar
            GlideUtils.loadNormalPic(avatar,requireView().findViewById(R.id.ct_dial_receiver_iv_from))
        }
    }

    //麦克风
    private fun setMic() {
        val ic = if (HyLiveManager.isMuteMic()) R.drawable.ct_ic_dial_mute_mic_selected else R.drawable.ct_ic_dial_mute_mic
        setState(requireView().findViewById(R.id.ct_dial_tv_mute_mic),ic)
    }

    //扬声器
    fun setSpeakerphone() {
        // Does nothing while the fragment has no context, since requireView and resources would
        // fail then.
        context?.let {
            val ic = if (HyLiveManager.isSpeakerphoneOn()) R.drawable.ct_ic_dial_speakerphone_selected else R.drawable.ct_ic_dial_speakerphone_normal
            setState(requireView().findViewById(R.id.ct_dial_tv_speakerphone),ic)
        }

    }

    //状态改变
    private fun setState(textView: TextView, @DrawableRes drawableResId: Int) {
        val drawable = resources.getDrawable(drawableResId, null)
        // setCompoundDrawables uses the drawable's own bounds. Without this line the icon would
        // have zero size and not show. It is placed in the top slot, above the text.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        textView.setCompoundDrawables(null, drawable, null, null)
        textView.compoundDrawablePadding = textView.resources.getDimensionPixelSize(R.dimen.dp_10)
    }

    companion object {
        fun newInstance(): CallReceiverFragment = CallReceiverFragment()
    }

    @SuppressLint("SetTextI18n")
    fun onCountDownCallback(currentTime: Long?, earn: Long?, warnTimeMill: Long?, warnShow: Boolean?) {
        // The view check runs inside the posted runnable because the view may be destroyed by the
        // time it runs, and requireView would then throw.
        handler.post {

            if (view == null) {
                return@post
            }

            requireView().findViewById<TextView>(R.id.ct_dial_receiver_tv_time).text=HyCommonUtil.Time.getTimeBySecond(currentTime)
            requireView().findViewById<TextView>(R.id.ct_dial_receiver_tv_income).text="已获得收益 ${earn}柚汁"

            // A null warnShow counts as false and hides the warning row. When it is true, the text
            // shows the remaining time from warnTimeMill.
            if (warnShow == true) {
                requireView().findViewById<TextView>(R.id.ct_dial_receiver_tv_duration).text="老板余额不足，即将自动结束，可提醒他充值(${HyCommonUtil.Time.getTimeBySecond(warnTimeMill)})"
                requireView().findViewById<LinearLayout>(R.id.ct_dial_receiver_ll_warn).visibility=View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ct_dial_receiver_ll_warn).visibility=View.GONE
            }

        }
    }
}
