/*
 * Builds a chat header from the ct_tool_bar layout: back and subscribe icons, a title, an
 * online-state label, a voice-call panel with a price text and button, and an overflow icon that
 * opens a popup menu. The popup is created once in init and held in popupMenu; onMore attaches the
 * callbacks its items trigger and showMore picks which of the paired items are visible, both
 * acting on that same instance. Most setters look up their child view by id on each call and
 * change only that view. onStateChanged drives the state label through the private helpers at the
 * end and, for the busy state, also the voice button.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SpanUtils
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.enum_.UserState
import com.beltetor.cp.chat.util.setOnFastSingleClickListener

class ChatToolBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(
        context, attrs, defStyleAttr) {

    /**
     * Set only in init and never reassigned, so once construction finishes the ?. chains below do
     * not meet null.
     */
    private var popupMenu: PopupMenu? = null

    init {
        // Attaching to this (true) makes the layout's views children of the toolbar, which every
        // findViewById call in this class relies on.
        LayoutInflater.from(context).inflate(R.layout.ct_tool_bar, this, true)
        // Anchored to the more icon, so the popup opens next to it.
        this.popupMenu = PopupMenu(context, findViewById(R.id.ct_bar_img_more)).also {
            it.inflate(R.menu.ct_bar_menu)
            // Force menu icons to be shown through the private popup helper
            val popupField = it.javaClass.getDeclaredField("mPopup")
            // The field is private, so without this the get call throws IllegalAccessException.
            popupField.isAccessible = true
            val menuHelper = popupField.get(it) as MenuPopupHelper
            menuHelper.setForceShowIcon(true)
        }

        // Opens the menu whose listener and item visibility onMore and showMore set; until onMore
        // runs, item taps reach no callback.
        findViewById<ImageView>(R.id.ct_bar_img_more).setOnFastSingleClickListener {
            popupMenu?.show()
        }
    }


    fun onBack(listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.ct_bar_img_back).setOnClickListener(listener)
    }

    fun onMore(
            onSubscribe: (Boolean) -> Unit,
            onBlacklist: (Boolean) -> Unit,
            onReport: () -> Unit
    ) {
        // Each call replaces the previous listener, so only the last set of callbacks is active.
        this.popupMenu?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Paired items map to one callback with a flag: subscribe gives true and
                // unsubscribe false, and the blacklist pair follows the same rule.
                when (item.itemId) {
                    R.id.ct_menu_subscribe -> {
                        onSubscribe.invoke(true)
                    }

                    R.id.ct_menu_unsubscribe -> {
                        onSubscribe.invoke(false)
                    }

                    R.id.ct_menu_add_blacklist -> {
                        onBlacklist.invoke(true)
                    }

                    R.id.ct_menu_remove_blacklist -> {
                        onBlacklist.invoke(false)
                    }

                    R.id.ct_menu_report -> {
                        onReport.invoke()
                    }
                }
                // Returning true for every item, including ids not matched above, marks the click
                // as handled.
                return true
            }
        })
    }

    fun showMore(isSubscribe: Boolean?, isBlacklist: Boolean?) {
        val subscribeItem = popupMenu?.menu?.findItem(R.id.ct_menu_subscribe)
        val unSubscribeItem = popupMenu?.menu?.findItem(R.id.ct_menu_unsubscribe)
        // Comparing with false and true keeps null apart: null hides both items, false shows only
        // subscribe, true shows only unsubscribe.
        subscribeItem?.isVisible = isSubscribe == false
        unSubscribeItem?.isVisible = isSubscribe == true


        val addBlackItem = popupMenu?.menu?.findItem(R.id.ct_menu_add_blacklist)
        val removeBlackItem = popupMenu?.menu?.findItem(R.id.ct_menu_remove_blacklist)
        // Same tri-state rule; for example isBlacklist = true shows only the remove item, and null
        // shows neither.
        addBlackItem?.isVisible = isBlacklist == false
        removeBlackItem?.isVisible = isBlacklist == true

    }

    fun onSubscribeEnable(enable: Boolean) {
        // GONE rather than INVISIBLE, so the icon also gives up its space in the layout.
        findViewById<ImageView>(R.id.ct_bar_img_subscribe)
                .visibility = if (enable) VISIBLE else GONE
    }

    fun onSubscribe(listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.ct_bar_img_subscribe)
                .setOnFastSingleClickListener(listener)
    }

    fun onVoice(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.ct_tool_bar_panel_btn_voice)
                .setOnFastSingleClickListener {
                    listener.onClick(it)
                }
    }

    fun setChatTitle(title: String?) {
        findViewById<TextView>(R.id.ct_bar_tv_title).text = title
    }

    fun showVoiceBar(show: Boolean) {
        findViewById<ConstraintLayout>(R.id.ct_tool_bar_panel)
                .visibility = if (show) VISIBLE else GONE
    }

    fun setVoiceBarPrice(price: String) {
        val tvVoicePrice = findViewById<TextView>(R.id.ct_tool_bar_panel_tv_price)
        // Builds two spans into the TextView given to with: the price plus a fixed suffix, bold at
        // 14sp in one color, then a second fixed suffix at 12sp in another color. Each set call
        // styles the text appended just before it, and create applies the result to the view.
        SpanUtils.with(tvVoicePrice).apply {
            append(price + "柚币")
            setBold().setFontSize(14, true)
            setForegroundColor(Color.parseColor("#FFF31D57"))
            append("/分钟")
            setFontSize(12, true)
            setForegroundColor(Color.parseColor("#FF969696"))
            create()
        }
    }

    fun setVoiceChatBtnEnable(enable: Boolean, unableText: String = "语音中") {
        findViewById<TextView>(R.id.ct_tool_bar_panel_btn_voice).apply {
            isEnabled = enable
            if (enable) {
                setTextColor(Color.parseColor("#ffff1f5a"))
                // setCompoundDrawables draws with the bounds it is given, so they are set to the
                // intrinsic size first; without them the icon would have empty bounds and not
                // show.
                val leftDrawable = resources.getDrawable(R.drawable.ct_ic_phone, null)
                leftDrawable.setBounds(0, 0, leftDrawable.intrinsicWidth,
                        leftDrawable.intrinsicHeight)

                text = "语音"
                setCompoundDrawables(leftDrawable, null, null, null)
                compoundDrawablePadding =
                        resources.getDimensionPixelSize(R.dimen.dp_2)
            } else {
                // unableText has a default label; onStateChanged passes its own for the busy
                // state.
                text = unableText
                setTextColor(Color.WHITE)
                // Removes the icon and its padding so the disabled label has no leading gap.
                setCompoundDrawables(null, null, null, null)
                compoundDrawablePadding =
                        0
            }

        }

        findViewById<TextView>(R.id.ct_tool_bar_panel_btn_voice).run {
            isEnabled = enable
        }
    }

    /**
     * state defaults to ONLINE; an explicit null falls into the else branch, which renders the
     * same as ONLINE.
     */
    fun onStateChanged(
            state: UserState? = UserState.ONLINE
    ) {
        when (state) {
            UserState.ONLINE -> {
                setupOnlineTvVisibility()
                setupOnlineStateTv(
                        R.string.ct_user_state_online,
                        R.drawable.ct_bar_shape_circle_online,
                        R.color.ct_chat_online
                )
            }
            UserState.BUSY -> {
                setupOnlineTvVisibility()
                setupOnlineStateTv(
                        R.string.ct_user_state_busy,
                        R.drawable.ct_bar_shape_circle_busy,
                        R.color.ct_chat_busy
                )
                // Only this branch touches the voice button, so after BUSY it stays disabled until
                // setVoiceChatBtnEnable(true) is called; switching to another state does not
                // re-enable it.
                setVoiceChatBtnEnable(false, unableText = "正在忙")
            }
            UserState.OFFLINE -> {
                // The label is hidden but still filled with the offline text, icon and color, so
                // it is current if shown later.
                setupOnlineTvVisibility(false)
                setupOnlineStateTv(
                        R.string.ct_user_state_offline,
                        R.drawable.ct_bar_shape_circle_offline,
                        R.color.ct_chat_offline
                )
            }
            UserState.INVISIBLE -> {
                // Hides the label only, leaving the text, icon and color of the previous state in
                // place.
                setupOnlineTvVisibility(false)
            }
            else -> {
                setupOnlineTvVisibility()
                setupOnlineStateTv(
                        R.string.ct_user_state_online,
                        R.drawable.ct_bar_shape_circle_online,
                        R.color.ct_chat_online
                )
            }
        }
    }

    private fun setupOnlineStateTv(
            @StringRes strId: Int,
            @DrawableRes circle: Int,
            @ColorRes colorId: Int
    ) {
        // Bounds are set for the same reason as the phone icon: setCompoundDrawables uses them as
        // given.
        val onlineDrawable = resources.getDrawable(circle, null)
        onlineDrawable.setBounds(0, 0, onlineDrawable.intrinsicWidth,
                onlineDrawable.intrinsicHeight)
        findViewById<TextView>(R.id.ct_bar_tv_online_state).apply {
            text = resources.getString(strId)
            setCompoundDrawables(onlineDrawable, null, null, null)
            compoundDrawablePadding =
                    resources.getDimensionPixelSize(R.dimen.dp_3)
            setTextColor(resources.getColor(colorId))
        }
    }

    /**
     * Defaults to showing, so callers pass false only for the offline and invisible states.
     */
    private fun setupOnlineTvVisibility(show: Boolean = true) {
        findViewById<TextView>(R.id.ct_bar_tv_online_state)
                .visibility = if (show) VISIBLE else GONE
    }
}
