/*
 * Shows a chat conversation as a vertical RecyclerView whose rows come from a private message list
 * handed to a MultiTypeAdapter. initChatRoom sets the layout manager, row delegates and scroll
 * listener, and must run before the scroll helpers, which cast layoutManager to
 * LinearLayoutManager. Each change to the list is followed by setItems and a matching notify call,
 * so adapter positions track list indexes. New messages go at the bottom, history goes at the top,
 * and each message stores the time of the message shown before it.
 */
package com.beltetor.cp.chat.ui.chat.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.HeaderMessageModel
import com.beltetor.cp.chat.data.model.message.BaseMessageModel
import com.beltetor.cp.chat.data.model.message.HintMessageModel
import com.beltetor.cp.chat.data.model.message.ImageMessageModel
import com.beltetor.cp.chat.data.model.message.TextMessageModel
import com.beltetor.cp.chat.data.model.message.VoiceMessageModel
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.ui.chat.delegate.HeaderDelegate
import com.beltetor.cp.chat.ui.chat.delegate.HintMessageDelegate
import com.beltetor.cp.chat.ui.chat.delegate.ImageMessageReceiverDelegate
import com.beltetor.cp.chat.ui.chat.delegate.ImageMessageSenderDelegate
import com.beltetor.cp.chat.ui.chat.delegate.TextMessageReceiverDelegate
import com.beltetor.cp.chat.ui.chat.delegate.TextMessageSenderDelegate
import com.beltetor.cp.chat.ui.chat.delegate.VoiceMessageReceiverDelegate
import com.beltetor.cp.chat.ui.chat.delegate.VoiceMessageSenderDelegate

/**
 * MultiType 4 keeps the adapter's list in its items property.
 */
private fun MultiTypeAdapter.setItems(items: List<Any>) {
    // Assigns the list object itself, so later changes to it are seen by the adapter once a notify
    // call is made.
    this.items = items
}

class ChatRoomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Backing rows in display order, oldest at index 0. While shown, a HeaderMessageModel sits at
     * index 0.
     */
    private val list = arrayListOf<BaseMessageModel>()
    val multiAdapter = MultiTypeAdapter()
    var hideLayoutListener: OnHideLayoutListener? = null
    var loadHistoryListener: OnLoadHistoryListener? = null

    interface OnHideLayoutListener {
        fun onHide()
    }

    interface OnLoadHistoryListener {
        fun onLoadHistory()
    }

    fun initChatRoom() {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val marginSize = resources.getDimensionPixelSize(R.dimen.dp_15)
        addItemDecoration(VerticalSpaceDivider(marginSize))
        multiAdapter.register(HeaderDelegate())
        // The linker picks the row layout per item, so one model class can render as either an
        // outgoing or an incoming bubble depending on its sender flag.
        multiAdapter.register(TextMessageModel::class).to(
            TextMessageSenderDelegate(),
            TextMessageReceiverDelegate()
        ).withKotlinClassLinker { position, item ->
            if (item.sender) TextMessageSenderDelegate::class else TextMessageReceiverDelegate::class
        }
        multiAdapter.register(ImageMessageModel::class).to(
            ImageMessageSenderDelegate(),
            ImageMessageReceiverDelegate()
        ).withKotlinClassLinker { position, item ->
            if (item.sender) ImageMessageSenderDelegate::class else ImageMessageReceiverDelegate::class
        }
        multiAdapter.register(VoiceMessageModel::class).to(
            VoiceMessageSenderDelegate(),
            VoiceMessageReceiverDelegate()
        ).withKotlinClassLinker { position, item ->
            if (item.sender) VoiceMessageSenderDelegate::class else VoiceMessageReceiverDelegate::class
        }
        multiAdapter.register(HintMessageDelegate())
        adapter = multiAdapter
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fires only once scrolling stops at the very top; the isHeaderShow check keeps
                // repeated idle events from asking for history again until hideHeader removes the
                // header.
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(-1) && !isHeaderShow()) {
                    showHeader()
                    loadHistoryListener?.onLoadHistory()
                }
            }
        })
    }

    fun addNewMessage(model: BaseMessageModel) {
        // Links the message to the last non-header message already in the list before appending
        // it.
        model.setupLastMsgTime()
        list.add(model)
        multiAdapter.setItems(list)
        multiAdapter.notifyItemInserted(list.size - 1)
        // Checked before the new row is laid out, so the view follows new messages only if the
        // user was already at the bottom.
        scrollToEndWhenEnd()
    }


    fun addNewMessage(models: List<BaseMessageModel>) {
        if (models.isEmpty()) {
            return
        }
        models.setupLastMsgTime(false)
        // Chains times across the batch: with a last stored time of 100 and new times 110 and 120,
        // the new messages get 100 and 110. The models passed in are changed in place.
        val finalMessageList = models.setupLastMsgTime()
        val position = list.size
        list.addAll(finalMessageList)
        multiAdapter.setItems(list)
        multiAdapter.notifyItemRangeInserted(position, models.size)
        scrollToEndWhenEnd()
    }

    // Each message keeps the time of the message shown before it
    private fun List<BaseMessageModel>.setupLastMsgTime(isHistory: Boolean = false): List<BaseMessageModel> {
        val result = toMutableList()
        val firstModel = this@ChatRoomView.list.firstOrNull { it !is HeaderMessageModel }
        val lastModel = this@ChatRoomView.list.lastOrNull { it !is HeaderMessageModel }
        if (isHistory) {
            firstModel?.lastMessageTime = result.lastOrNull()?.time
        } else {
            result[0].lastMessageTime = lastModel?.time
        }
        for (i in 1 until result.size) {
            result[i].lastMessageTime = result[i - 1].time
        }
        return result
    }

    private fun BaseMessageModel.setupLastMsgTime(isHistory: Boolean = false): BaseMessageModel {
        return listOf(this).setupLastMsgTime(isHistory)[0]
    }

    fun addHistoryMessage(model: BaseMessageModel) {
        val finalMessage = model.setupLastMsgTime(true)
        list.add(0, finalMessage)
        multiAdapter.setItems(list)
        multiAdapter.notifyItemInserted(0)
    }

    fun addHistoryMessage(model: List<BaseMessageModel>) {
        if (model.isEmpty()) {
            return
        }
        val finalMessage = model.setupLastMsgTime(true)
        list.addAll(0, finalMessage)
        multiAdapter.setItems(list)
        multiAdapter.notifyItemRangeInserted(0, model.size)
        // Equal sizes mean the list was empty before this batch, so this is the first load and the
        // view jumps to the bottom after layout.
        if (finalMessage.size == list.size) {
            initScrollToEnd()
        }
    }

    fun updateNewMessage(model: BaseMessageModel) {
        // The list is not changed here; the stored object with this id must already hold the new
        // state. The "status" payload lets delegates rebind only part of the row.
        val position = multiAdapter.items.indexOfFirst { it is BaseMessageModel && it.id == model.id }
        if (position != -1) {
            multiAdapter.notifyItemChanged(position, "status")
        }
    }

    fun deleteMessage(model: BaseMessageModel) {
        val index = list.indexOf(model)
        // The following message inherits the removed message's previous time, keeping the time
        // chain unbroken.
        list.getOrNull(index + 1)?.lastMessageTime = model.lastMessageTime
        list.remove(model)
        multiAdapter.setItems(list)
        multiAdapter.notifyItemRemoved(index)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // Each touch-down asks the listener to hide its layout, and the event still goes on to
        // normal RecyclerView handling so scrolling keeps working.
        if (e?.action == MotionEvent.ACTION_DOWN) {
            hideLayoutListener?.onHide()
        }
        return super.onTouchEvent(e)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun scrollToEnd(stackEnd: Boolean = false) {
        // Posting defers the scroll until pending adapter updates and layout have run, so
        // itemCount includes the new rows.
        post {
            (layoutManager as LinearLayoutManager).apply {
                stackFromEnd = stackEnd
                val scrollPosition = itemCount - 1
                // Int.MIN_VALUE matches LinearLayoutManager's invalid-offset value, so the last
                // item is just brought into view.
                scrollToPositionWithOffset(scrollPosition, Int.MIN_VALUE)
            }
        }
    }

    fun scrollToStart() {
        post {
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, Int.MAX_VALUE)
        }
    }

    fun scrollToEndWhenEnd() {
        // A value of false for canScrollVertically(1) means the list is already at its bottom
        // edge.
        if (!canScrollVertically(1)) {
            scrollToEnd()
        }
    }

    fun initScrollToEnd() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the scroll runs once, on the first layout after the initial
                // history load; stackFromEnd keeps short lists at the bottom.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                scrollToEnd(true)
            }
        })
    }

    fun showHeader() {
        // Adds at most one header, then scrolls so it is visible.
        if (list.find { it is HeaderMessageModel } == null) {
            list.add(0, HeaderMessageModel())
            multiAdapter.setItems(list)
            multiAdapter.notifyItemInserted(0)
            scrollToStart()
        }
    }

    fun hideHeader() {
        list.removeAll { it is HeaderMessageModel }
        multiAdapter.setItems(list)
        // Notifies position 0, where showHeader always puts the header.
        multiAdapter.notifyItemRemoved(0)
    }

    fun isHeaderShow(): Boolean = list.any { it is HeaderMessageModel }

    fun getLastMessageId(): Int? {
        // Returns the topmost non-header message, which is the oldest loaded one since history
        // goes in at index 0. It is null when no message is loaded.
        return (multiAdapter.items.firstOrNull { it !is HeaderMessageModel } as? BaseMessageModel)?.id
    }

    fun getImages(model: ImageMessageModel): Pair<List<Uri?>, Int> {
        val images = list.filterIsInstance<ImageMessageModel>()
        val uris = images.map {
            // Each image is keyed by mediaUri, then path, then thumbUri, whichever is non-null
            // first.
            it.mediaUri ?: it.path ?: it.thumbUri ?: it.mediaUri
        }
        var position = 0
        // Keeps the last index whose key equals any of the three URIs of the given model. For
        // images A, B and C with B passed in, the result is 1. It falls back to 0 when nothing
        // matches.
        uris.forEachIndexed { index, uri ->
            if (uri == model.mediaUri || uri == model.path || uri == model.thumbUri){
                position = index
            }
        }
        return Pair(uris, position)
    }

    fun refreshUserData(chatInfo: ChatInfoModel?) {
        list.forEach {
            it.convert(chatInfo = chatInfo)
        }
        multiAdapter.setItems(list)
        // A full refresh is used because convert may change every row.
        multiAdapter.notifyDataSetChanged()
    }
}
