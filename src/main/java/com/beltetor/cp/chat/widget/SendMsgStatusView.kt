/*
 * A send-status indicator inflates a failure icon and a progress bar and shows at most one of
 * them. setStatus maps Sending to the progress bar, Failure to the icon and Success to neither.
 * showAndHideView then hides every other child listed in allChild.
 */
package com.beltetor.cp.chat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.enum_.SendStatus

class SendMsgStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * It holds the two inflated children that showAndHideView toggles.
     */
    private var allChild = mutableListOf<View>()

    init {
        LayoutInflater.from(context).inflate(R.layout.ct_chat_send_status_view, this)
        val failedView = findViewById<ImageView>(R.id.ct_send_iv_failed)
        val progress = findViewById<ProgressBar>(R.id.ct_send_pb_sending)
        allChild = mutableListOf(failedView, progress)
    }

    fun setStatus(status: SendStatus) {
        when (status) {
            SendStatus.Success -> showAndHideView(null)
            SendStatus.Failure -> showAndHideView(findViewById<ImageView>(R.id.ct_send_iv_failed))
            SendStatus.Sending -> showAndHideView(findViewById<ProgressBar>(R.id.ct_send_pb_sending))
            else -> {}
        }
    }

    fun setOnErrorClick(click: View.OnClickListener) {
        findViewById<ImageView>(R.id.ct_send_iv_failed).setOnClickListener { click.onClick(it) }
    }

    private fun showAndHideView(show: View?) {
        show?.visibility = View.VISIBLE
        allChild.forEach {
            // Children are matched by id, and a null show hides both. For example, Success passes
            // null, so the icon and the progress bar both become GONE.
            if (show == null || it.id != show.id) {
                it.visibility = View.GONE
            }
        }
    }

}
