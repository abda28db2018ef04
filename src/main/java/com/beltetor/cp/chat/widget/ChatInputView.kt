/*
 * Bottom chat input bar that inflates its layout, offers click hooks for its icon buttons and send
 * button, and manages a keyboard-switch panel placeholder. A TextWatcher shows the send button
 * only while the input has text, and it posts a HySendStatusEvent on every edit. EventBus delivers
 * emoji selections, which insert text into or delete text from the same EditText. The watcher and
 * the bus subscription are added in onAttachedToWindow and removed in onDetachedFromWindow, so the
 * two methods must stay paired. A focus listener shows a dialog when the input gains focus, until
 * HyCache.dialogIgnore is set.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.cache.HyCache
import com.beltetor.cp.chat.data.event.EmojiSelectedEvent
import com.beltetor.cp.chat.data.event.HySendStatusEvent
import com.beltetor.cp.chat.data.model.EmojiModel
import com.beltetor.cp.chat.util.EmojiHelper
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.manager.HyDialogManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val mWatcher = object : TextWatcher {
        // Snapshot of the text taken before each edit; afterTextChanged compares it with the new
        // text to detect a change between empty and non-empty.
        var before = ""

        override fun afterTextChanged(s: Editable?) {
            // Only these changes toggle the button: typing "a" into "" shows it, deleting the last
            // character of "a" hides it, and editing "ab" to "abc" leaves it alone.
            if (before.isNotEmpty() && (s == null || s.isEmpty())) {
                animSendBtn()
            } else if (before.isEmpty() && s != null && s.isNotEmpty()) {
                animSendBtn(false)
            }
            // Posted after every edit, not only after the empty/non-empty changes.
            EventBusUtils.post(HySendStatusEvent())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            before = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private val mFocusChange = View.OnFocusChangeListener { _, hasFocus ->
        if (!hasFocus || HyCache.dialogIgnore) {
            return@OnFocusChangeListener
        }
        HyDialogManager.showCashSpendDialog({ HyCache.dialogIgnore = true }, {})
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.ct_bottom_bar, this, true)
        val et = findViewById<EditText>(R.id.ct_edt_input)
        et.onFocusChangeListener = mFocusChange
        // The send button starts hidden because the input starts empty.
        animSendBtn()

        val placeHolder = findViewById<KPSwitchPanelFrameLayout>(R.id.ct_placeHolder)
        val layoutParams: ViewGroup.LayoutParams = placeHolder.getLayoutParams()
        // Fixes the panel height at one third of the screen height; for example, a 2400 px tall
        // screen gives 800 px.
        layoutParams.height = (getResources().getDisplayMetrics().heightPixels / 3)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The watcher and the emoji events are registered only while attached, so emoji events
        // reach this view only while it is on screen.
        findViewById<EditText>(R.id.ct_edt_input).addTextChangedListener(mWatcher)
        EventBusUtils.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val inputEdt = findViewById<EditText>(R.id.ct_edt_input)
        inputEdt.removeTextChangedListener(mWatcher)
        inputEdt.onFocusChangeListener = null
        EventBusUtils.unregister(this)
    }

    fun setEmojiClickListener(listener: OnClickListener?) {
        val emojiView = findViewById<ImageView>(R.id.ct_img_emoji)
        emojiView.setOnClickListener {
            listener?.onClick(it)
        }
    }

    fun setPicClickListener(listener: OnClickListener?) {
        findViewById<ImageView>(R.id.ct_img_pic).setOnClickListener {
            listener?.onClick(it)
        }
    }

    fun setCameraClickListener(listener: OnClickListener?) {
        val iv = findViewById<ImageView>(R.id.ct_img_camera)
        iv.setOnClickListener {
            listener?.onClick(it)
        }
    }

    fun setVoiceClickListener(listener: OnClickListener?) {
        val iv = findViewById<ImageView>(R.id.ct_img_voice)
        iv.setOnClickListener {
            listener?.onClick(it)
        }
    }

    fun setLocationClickListener(listener: OnClickListener?) {
        val iv = findViewById<ImageView>(R.id.ct_img_location)
        iv.setOnClickListener {
            listener?.onClick(it)
        }
    }

    fun setGiftClickListener(listener: OnClickListener?) {
        val iv = findViewById<ImageView>(R.id.ct_img_gift)
        iv.setOnClickListener {
            listener?.onClick(it)
        }
    }

    fun setSendClickListener(listener: OnClickListener?) {
        val tv = findViewById<TextView>(R.id.ct_tv_send)
        tv.setOnClickListener {
            listener?.onClick(it)
            // The listener runs before the input is cleared, so it can still read the typed text;
            // clearing then fires the watcher, which hides the send button when the text was
            // non-empty.
            findViewById<EditText>(R.id.ct_edt_input).setText("")
        }
    }

    fun getPlaceHolder(): View {
        return findViewById<KPSwitchPanelFrameLayout>(R.id.ct_placeHolder)
    }

    fun showPlaceHolder(show: Boolean) {
        getPlaceHolder().visibility = if (show) View.VISIBLE else View.GONE
    }

    fun isPlaceHolderShown(): Boolean {
        return getPlaceHolder().visibility == View.VISIBLE
    }

    /**
     * Returns true when the back press was used up by hiding a visible placeholder panel, and
     * false so the caller can handle it.
     */
    fun onBackPressed(): Boolean {
        if (isPlaceHolderShown()) {
            showPlaceHolder(false)
            return true
        }
        return false
    }

    /**
     * hide defaults to true, so a bare call hides the button and passing false shows it.
     */
    private fun animSendBtn(hide: Boolean = true) {
        val sendView = findViewById<TextView>(R.id.ct_tv_send)
        sendView.visibility = if (hide) View.GONE else View.VISIBLE
    }

    fun getSendBtn() = findViewById<TextView>(R.id.ct_tv_send)

    fun getInputEdt() = findViewById<EditText>(R.id.ct_edt_input)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmojiSelected(event: EmojiSelectedEvent) {
        // Events with no emoji are ignored, and emoji types other than Normal and Delete do
        // nothing.
        val emojiModel = event.emoji ?: return
        if (emojiModel.type == EmojiModel.EmojiType.Normal) {
            val ed = findViewById<EditText>(R.id.ct_edt_input)
            EmojiHelper.inputEmoji(ed, emojiModel)
        } else if (emojiModel.type == EmojiModel.EmojiType.Delete) {
            EmojiHelper.backspace(findViewById(R.id.ct_edt_input))
        }
    }
}
