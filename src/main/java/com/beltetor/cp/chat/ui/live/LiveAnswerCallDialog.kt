/*
 * Shows two app-level floating windows through EasyFloat, each registered under the tag string of
 * a Type constant, so that isShowing, dismiss and dismissAll can find a float later by that same
 * tag. The answer float sits bottom-centre at full width, fills in avatar, nick and rate, and
 * closes itself after either button has forwarded its click. The call float is a draggable icon at
 * the bottom-end corner, shown under ShowPattern.ALL_TIME. Its wait or chatting look comes from
 * setupCallViewState, which finds the view by the Call tag and so can be called again while the
 * float is up to switch state. Both show functions do nothing when getTopActivity yields no
 * activity.
 */
package com.beltetor.cp.chat.ui.live

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.AppFloatDefaultAnimator
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnDisplayHeight
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.util.GlideUtils
import com.beltetor.cp.chat.util.dp2px
import com.beltetor.cp.chat.util.setOnFastSingleClickListener
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder

/**
 * 接听或通话中 弹窗
 */
class LiveAnswerCallDialog {

    /**
     * Each constant's value is the tag its float is registered under, so the answer and call
     * floats are tracked and dismissed independently of each other.
     */
    enum class Type(val value: String) {
        Answer("接听"),
        Call("通话"),
    }

    companion object {
        /**
         * 得到当前activity
         */
        val act: Activity get() = AppHolder.getTopActivity()

        /**
         * The caller's listeners run first and the float is closed afterwards, so a listener never
         * has to dismiss the float itself.
         */
        fun showAnswerCallDialog(url: String?, nick: String?, incomeCount: String, answerClick: View.OnClickListener, refuseClick: View.OnClickListener) {
            var mType = Type.Answer
            AppHolder.getTopActivity()?.let { activity ->
                EasyFloat.with(activity).setTag(mType.value)
                    .setLayout(R.layout.ct_dialog_global_answer) {
                        // These IDs must exist in ct_dialog_global_answer; they are resolved on
                        // the inflated layout passed to this block.
                        val ivIcon = it.findViewById<ImageView>(R.id.ct_dialog_answer_iv_icon)
                        val tvNick = it.findViewById<TextView>(R.id.ct_dialog_answer_tv_nick)
                        val tvIncome = it.findViewById<TextView>(R.id.ct_dialog_answer_tv_income)
                        val ivAnswer = it.findViewById<ImageView>(R.id.ct_dialog_answer_iv_answer)
                        val ivRefuse = it.findViewById<ImageView>(R.id.ct_dialog_answer_iv_refuse)

                        GlideUtils.loadNormalPic(url, ivIcon)
                        tvNick.text = nick
                        // The rate is shown as given with a fixed per-minute suffix, for example
                        // "30" becomes "30柚汁/分钟".
                        tvIncome.text = "${incomeCount}柚汁/分钟"
                        // The callback runs before dismiss, so isShowing(Type.Answer) still
                        // returns true inside answerClick.
                        ivAnswer.setOnFastSingleClickListener({
                            answerClick.onClick(it)
                            dismiss(mType)
                        })
                        ivRefuse.setOnFastSingleClickListener({
                            refuseClick.onClick(it)
                            dismiss(mType)
                        })
                    }
                    .setShowPattern(ShowPattern.FOREGROUND)
                    .setSidePattern(SidePattern.RESULT_SIDE)
                    .setDragEnable(false)
                    .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0, 0)
                    .setMatchParent(widthMatch = true, heightMatch = false)
                    .setAppFloatAnimator(AppFloatDefaultAnimator())
                    .setDisplayHeight(object : OnDisplayHeight {
                        // EasyFloat uses the full heightPixels of the given context as the display
                        // height when placing the float.
                        override fun getDisplayRealHeight(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels
                    })
                    .registerCallback {
                        createResult { _: Boolean, _: String?, _: View? -> }
                        show {
                            println("is showed $it")
                        }
                    }
                    .show()
            }
        }

        fun showCallDialog(url: String?, isWaiting: Boolean?, onClick: View.OnClickListener? = null) {
            var mType = Type.Call
            AppHolder.getTopActivity()?.let { activity ->
                EasyFloat.with(activity).setTag(mType.value)
                    .setLayout(R.layout.ct_dialog_global_call) {
                        // Only the icon is bound here; the wait row and chatting image are handled
                        // by setupCallViewState.
                        val ivIcon = it.findViewById<ImageView>(R.id.ct_dialog_call_iv_icon)

                        GlideUtils.loadNormalPic(url, ivIcon)
                        // The state is applied through the Call-tag lookup, not through the view
                        // passed to this block.
                        setupCallViewState(isWaiting)
                        // A tap on the icon forwards to the optional onClick, which may be null,
                        // and then closes the call float.
                        ivIcon.setOnFastSingleClickListener({
                            onClick?.onClick(it)
                            dismiss(mType)
                        })
                    }
                    .setShowPattern(ShowPattern.ALL_TIME)
                    .setSidePattern(SidePattern.RESULT_SIDE)
                    .setGravity(Gravity.BOTTOM or Gravity.END, (-10).dp2px(), (-100).dp2px())
                    .setMatchParent(widthMatch = false, heightMatch = false)
                    .setAnimator(DefaultAnimator())
                    .setDragEnable(true)
                    .setAppFloatAnimator(AppFloatDefaultAnimator())
                    .registerCallback {
                        createResult { _: Boolean, _: String?, _: View? -> }
                    }
                    .show()
            }
        }

        /**
         * With no argument this checks the call float, not the answer float.
         */
        fun isShowing(type: Type = Type.Call): Boolean {
            return EasyFloat.appFloatIsShow(type.value)
        }

        /**
         * With no argument this closes the call float.
         */
        fun dismiss(type: Type = Type.Call) = EasyFloat.dismissAppFloat(type.value)

        fun dismissAll() {
            // Walks both Type constants, so the answer and call floats are both dismissed by their
            // tags.
            Type.values().forEach {
                dismiss(it)
            }
        }

        /**
         * Acts only on a float registered under the Call tag and does nothing otherwise. Null and
         * false both hide the wait row and show the chatting image.
         */
        fun setupCallViewState(isWaiting: Boolean? = false) {
            var mType = Type.Call
            EasyFloat.getAppFloatView(mType.value)?.let {
                val llWait = it.findViewById<LinearLayout>(R.id.ct_dial_wait)
                val ivWaitGif = it.findViewById<ImageView>(R.id.ct_dial_wait_iv_gif)
                val ivChatting = it.findViewById<ImageView>(R.id.ct_dial_iv_chatting)

                // A nullable Boolean needs the explicit comparison with true, so null takes the
                // else branch.
                if (isWaiting == true) {
                    llWait.visibility = View.VISIBLE
                    GlideUtils.loadGifPic(R.drawable.ct_ic_dial_wait_gif, ivWaitGif)
                    ivChatting.visibility = View.GONE
                } else {
                    llWait.visibility = View.GONE
                    ivChatting.visibility = View.VISIBLE
                }
            }
        }
    }
}
