/*
 * A confirmation dialog view inflates its own layout and wraps itself in a PopupLayout while it is
 * constructed, so the content and button-text setters write straight into the inflated TextViews.
 * Tapping either button runs that button's listener, if one is set, and then dismisses the popup.
 * startFloat sizes the popup to the screen width and shows it centred. It also forwards the
 * popup's own dismissal to dismissListener. The text setters need the inflation in init to have
 * run first.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.codingending.popuplayout.PopupLayout
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.util.HyCommonUtil

class HyDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    var popupLayout: PopupLayout? = null
    var content: String? = null
        set(value) {
            // This lookup works because init inflated the layout, and the null initializer does
            // not run the setter.
            findViewById<TextView>(R.id.ct_dialog_content).text = value
            field = value
        }

    var negativeText: String? = null
        set(value) {
            findViewById<TextView>(R.id.ct_dialog_tv_negative).text = value
            field = value
        }

    var positiveText: String? = null
        set(value) {
            findViewById<TextView>(R.id.ct_dialog_tv_positive).text = value
            field = value
        }

    var positiveListener: OnClickListener? = null
    var negativeListener: OnClickListener? = null
    var dismissListener: OnDismissListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ct_dialog, this, true)
        popupLayout = PopupLayout.init(context, this)
        // The dialog dismisses even when no listener is set, so a tap always closes it.
        findViewById<TextView>(R.id.ct_dialog_tv_negative).setOnClickListener {
            negativeListener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.ct_dialog_tv_positive).setOnClickListener {
            positiveListener?.onClick()
            dismiss()
        }
    }

    fun dismiss() {
        popupLayout?.dismiss()
    }

    var cancel: Boolean = true

    fun startFloat() {
        popupLayout?.apply {
            setUseRadius(true)
            setFullscreen(false)
            // The width is the full screen width in pixels, taken from the current display
            // metrics.
            setWidth(HyCommonUtil.Size.screenSize().widthPixels, false)
            setHeight(135, true)
            // The callback reads dismissListener only when the popup closes, so the listener can
            // be assigned after startFloat.
            setDismissListener(object : PopupLayout.DismissListener {
                override fun onDismiss() {
                    dismissListener?.onDismiss()
                }

            })
            show(PopupLayout.POSITION_CENTER)
        }
    }

    interface OnClickListener {
        fun onClick()
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
