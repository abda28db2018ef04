/*
 * Shows the caller's screen during a live voice call. Its buttons post LiveEvent objects on the
 * event bus, and the mic and speaker icons are redrawn from HyLiveManager's current state. A
 * LiveUserInfoEvent fills a paged image list, avatar first and then gallery images, and sets the
 * title. A caller of onCountDownCallback updates the elapsed time and shows or hides a low-balance
 * row that opens recharge. The fragment subscribes to the bus at the end of init and unsubscribes
 * in onDestroyView.
 */
package com.beltetor.cp.chat.ui.live.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.event.LiveEvent
import com.beltetor.cp.chat.data.event.LiveUserInfoEvent
import com.beltetor.cp.chat.ui.base.BaseFragment
import com.beltetor.cp.chat.ui.live.delegate.UserGalleryDelegate
import com.beltetor.cp.chat.ui.live.manager.HyLiveManager
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.HyCommonUtil
import com.beltetor.cp.chat.util.manager.HyRouterManager
import com.beltetor.cp.chat.util.setOnFastSingleClickListener
import com.beltetor.cp.chat.widget.MarqueeTextView
import com.beltetor.cp.chat.widget.pager.PagerGridIndicator
import com.beltetor.cp.chat.widget.pager.PagerGridLayoutManager
import com.beltetor.cp.chat.widget.pager.PagerGridSnapHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:拨打直播UI
 */
class CallSenderFragment : BaseFragment() {

    /**
     * Only String items are registered on it in init, and updateGallery replaces its whole item
     * list each time.
     */
    private val multiTypeAdapter = MultiTypeAdapter()

    override fun getLayoutId(): Int {
        return R.layout.ct_fragment_dial_sender
    }

    companion object {
        fun newInstance(): CallSenderFragment {
            return CallSenderFragment()
        }
    }

    override fun init() {
        requireView().findViewById<ImageView>(R.id.ct_dial_iv_minimize).setOnClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.Minimize))
        }
        requireView().findViewById<TextView>(R.id.ct_dial_tv_mute_mic).setOnFastSingleClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.CallToMute))
            // The icon shows whatever isMuteMic() returns right now, so it changes only if
            // handling of the posted event has already updated that state.
            setMic()
        }
        requireView().findViewById<TextView>(R.id.ct_dial_tv_end).setOnFastSingleClickListener {
            EventBusUtils.post(LiveEvent(LiveEvent.Type.CallToEnd))
        }
        requireView().findViewById<TextView>(R.id.ct_dial_tv_speakerphone).setOnFastSingleClickListener {
            // The speakerphone icon is not redrawn here; only setSpeakerphone, which is public,
            // redraws it.
            EventBusUtils.post(LiveEvent(LiveEvent.Type.CallToSpeakerphone))
        }

        // This row is visible only after onCountDownCallback received warnShow == true, so
        // recharge is reachable only in that state.
        requireView().findViewById<LinearLayout>(R.id.ct_dial_sender_ll_warn).setOnFastSingleClickListener {
            HyRouterManager.toRecharge()
        }

        //相册列表
        val rvTarget = requireView().findViewById<RecyclerView>(R.id.ct_dial_sender_iv_target)
        val layoutManager = PagerGridLayoutManager(
            1,
            1,
            1
        )
        layoutManager.setChangeSelectInScrolling(true)
        requireView().findViewById<PagerGridIndicator>(R.id.ct_dial_indicator)
            .attachToPagerGridLayoutManager(layoutManager)
        rvTarget.layoutManager = layoutManager
        PagerGridSnapHelper().attachToRecyclerView(rvTarget)
        // Avatar and gallery entries are Strings, so each one becomes one page drawn by
        // UserGalleryDelegate.
        multiTypeAdapter.register(String::class.java, UserGalleryDelegate())
        rvTarget.adapter = multiTypeAdapter

        // Icons are drawn from HyLiveManager's state before any click, so they match a call
        // already in progress.
        setSpeakerphone()
        setMic()
        // Registering after the views are set up means onRefresh always finds the RecyclerView and
        // title ready.
        EventBusUtils.register(this)

        //检测权限
        if (HyCommonUtil.Permission.isLiveGranted()) {
            //已经获取过权限了
        } else {
            //申请权限
            HyCommonUtil.Permission.liveRequest()
        }
    }

    private fun updateGallery(gallery: List<String>?) {
        // A null gallery clears the list instead of keeping the old pages.
        multiTypeAdapter.items = gallery ?: emptyList<Any>()
        multiTypeAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: LiveUserInfoEvent) {
        // view?.post drops the event when the fragment has no view, and otherwise defers the
        // update to the view's message queue.
        view?.post {

            event.usersInfo?.let { target ->
                target.toUser?.run {
                    // Example: avatar "a" and gallery ["b", "c"] give ["a", "b", "c"], three pages
                    // with the avatar first; with both null the list is empty.
                    val list = arrayListOf<String>()
                    avatar?.let {
                        list.add(it)
                    }
                    gallery?.let {
                        list.addAll(it)
                    }
                    updateGallery(list)

                    requireView().findViewById<MarqueeTextView>(R.id.ct_dial_tv_title).text =
                        "和${nickName}的语音聊天"
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made in init, so no events arrive after the views are gone.
        EventBusUtils.unregister(this)
    }

    private fun setMic() {
        val res =
            if (HyLiveManager.isMuteMic()) R.drawable.ct_ic_dial_mute_mic_selected else R.drawable.ct_ic_dial_mute_mic
        setState(requireView().findViewById(R.id.ct_dial_tv_mute_mic), res)
    }

    fun setSpeakerphone() {
        // setState reads resources, which needs an attached context, so without one only the log
        // line runs.
        if (context != null) {
            val res =
                if (HyLiveManager.isSpeakerphoneOn()) R.drawable.ct_ic_dial_speakerphone_selected else R.drawable.ct_ic_dial_speakerphone_normal
            setState(requireView().findViewById(R.id.ct_dial_tv_speakerphone), res)
        }
        println("发送者当前模式 " + HyLiveManager.isSpeakerphoneOn())
    }

    private fun setState(textView: TextView, @DrawableRes resId: Int) {
        val drawable = resources.getDrawable(resId, null)
        // setCompoundDrawables draws with the drawable's existing bounds, so without this
        // setBounds call the icon would have zero size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        // 注意此处要设置
        textView.setCompoundDrawables(null, drawable, null, null)
        textView.compoundDrawablePadding = textView.resources.getDimensionPixelSize(R.dimen.dp_10)
    }

    @SuppressLint("SetTextI18n")
    fun onCountDownCallback(
        currentTime: Long?,
        earn: Long?,
        warnTimeMill: Long?,
        warnShow: Boolean?
    ) {
        // Views are updated inside the posted block, not on the caller's thread, and only while
        // the fragment still has its view.
        handler.post {
            if (view == null) {
                return@post
            }
            requireView().findViewById<TextView>(R.id.ct_dial_sender_tv_time).text =
                HyCommonUtil.Time.getTimeBySecond(currentTime)
            // A null warnShow counts as false. When it is true, warnTimeMill is formatted into the
            // warning text and the row is shown; otherwise the row is hidden.
            if (warnShow == true) {
                requireView().findViewById<TextView>(R.id.ct_dial_sender_tv_duration).text =
                    "余额已不足，去充值(${HyCommonUtil.Time.getTimeBySecond(warnTimeMill)})"
                requireView().findViewById<LinearLayout>(R.id.ct_dial_sender_ll_warn).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ct_dial_sender_ll_warn).visibility =
                    View.GONE
            }
        }
    }
}
