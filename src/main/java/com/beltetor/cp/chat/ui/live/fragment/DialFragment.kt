/*
 * Shows the waiting screen while a call is being placed. The minimize and hang-up buttons post
 * LiveEvent objects on the event bus, and a LiveUserInfoEvent fills in the target's avatar and the
 * title. The bus subscription starts in onViewCreated and ends in onStop.
 */
package com.beltetor.cp.chat.ui.live.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.event.LiveEvent
import com.beltetor.cp.chat.data.event.LiveUserInfoEvent
import com.beltetor.cp.chat.ui.base.BaseFragment
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.setOnFastSingleClickListener
import com.beltetor.cp.chat.widget.MarqueeTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:等待UI
 */
class DialFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.ct_fragment_dial
    }

    companion object {
        fun newInstance(): DialFragment {
            return DialFragment()
        }
    }

    override fun init() {
        requireView().findViewById<ImageView>(R.id.ct_dial_iv_minimize).setOnFastSingleClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.Minimize))
        }
        requireView().findViewById<TextView>(R.id.ct_dial_iv_hang_up).setOnFastSingleClickListener {
            // This posts DialToEnd, which is a different type from the CallToEnd posted by the
            // in-call screen.
            EventBusUtils.post(LiveEvent(LiveEvent.Type.DialToEnd))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens only after the view exists, because onRefresh looks up views with
        // requireView.
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        // After onStop no further LiveUserInfoEvent reaches this screen.
        EventBusUtils.unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: LiveUserInfoEvent) {
        // Unlike the in-call screen, this updates the views directly on the main thread without
        // posting. A null usersInfo or toUser leaves the views unchanged.
        event.usersInfo?.let { target ->
            target.toUser?.run {
                GlideUtils.loadNormalPic(
                    avatar,
                    requireView().findViewById<RoundedImageView>(R.id.ct_dial_iv_target)
                )
                requireView().findViewById<MarqueeTextView>(R.id.ct_dial_tv_title).text =
                    "和${nickName}的语音聊天"
            }
        }
    }
}
