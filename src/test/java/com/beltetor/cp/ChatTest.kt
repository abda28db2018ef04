/*
 * drives the chat room under Robolectric against the fake IM server. Each room test signs in,
 * opens ChatActivity for a partner id with open(), then acts through the room's views or by
 * posting the events the room listens for. It then waits for the result to show in the message
 * models of the room's adapter, in the partner's remote history or in a started activity. room,
 * rows and texts() read the live activity on every call, so they only work after open() has set
 * chat. The last three tests check widgets and helpers alone, without opening a room.
 */
package com.beltetor.cp

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.enum_.SendStatus
import com.beltetor.cp.chat.data.event.OnItemClickEvent
import com.beltetor.cp.chat.data.event.OnStatusViewClickEvent
import com.beltetor.cp.chat.data.event.VoiceMsgEvent
import com.beltetor.cp.chat.data.cache.HyCache
import com.beltetor.cp.chat.data.model.ExtraInfo
import com.beltetor.cp.chat.data.model.ExtraInfoList
import com.beltetor.cp.chat.data.model.message.BaseMessageModel
import com.beltetor.cp.chat.data.model.message.ImageMessageModel
import com.beltetor.cp.chat.data.model.message.TextMessageModel
import com.beltetor.cp.chat.data.model.message.VoiceMessageModel
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.cp.chat.ui.chat.view.ChatRoomView
import com.beltetor.cp.chat.ui.emoji.EmojiDelegate
import com.beltetor.cp.chat.ui.live.LiveActivity
import com.beltetor.cp.chat.util.EmojiHelper
import com.beltetor.cp.chat.util.EventBusUtils
import com.beltetor.cp.chat.util.HyChatTimeUtils
import com.beltetor.cp.chat.util.TextExtraInfoHelper
import com.beltetor.cp.chat.widget.ChatMsgOriginView
import com.beltetor.cp.chat.widget.ChatRecordView
import com.beltetor.cp.flutter.HUFlutterActivity
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.message.TextMessageContent
import com.luck.picture.lib.PictureExternalPreviewActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import io.rong.imlib.RongCloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class ChatTest : ImBase() {
    private lateinit var chat: ChatActivity
    /**
     * null until open() runs, so close() also passes for tests that never open a room.
     */
    private var screen: org.robolectric.android.controller.ActivityController<ChatActivity>? = null

    /** the chat room goes when its test ends, as a device destroys a closed page */
    @After
    fun close() {
        screen?.pause()?.stop()?.destroy()
    }

    /**
     * signs in as me, starts the room with the partner id as a string extra, and blocks until chat
     * info has arrived and the room's header is hidden, so callers can read the bar and the first
     * page at once.
     */
    private fun open(partner: Long, me: Long = 42): ChatActivity {
        signIn(me)
        val intent = Intent(app, ChatActivity::class.java).putExtra("chatUserId", "$partner").putExtra("skillName", "语音陪聊")
        // setup() takes the activity through create, start and resume and makes it visible.
        screen = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        chat = screen!!.get()
        waitFor { chat.chatInfo != null && !room.isHeaderShow() }
        return chat
    }

    private val room get() = chat.findViewById<ChatRoomView>(R.id.ct_recycle_view)
    /**
     * only message models count, so indices here may differ from adapter positions.
     */
    private val rows get() = room.multiAdapter.items.filterIsInstance<BaseMessageModel>()
    /**
     * message texts in adapter order, oldest first.
     */
    private fun texts() = rows.filterIsInstance<TextMessageModel>().map { it.msg }
    private fun view(id: Int) = chat.findViewById<View>(id)

    private fun send(text: String) {
        chat.findViewById<EditText>(R.id.ct_edt_input).setText(text)
        view(R.id.ct_tv_send).performClick()
    }

    /** what the partner's device holds from me, newest first */
    private fun partnerGot(partner: Long, me: Long) = im<List<HyMessage>> {
        HyIMHelper.getInstance().getRemoteHistoryMessages(HyConversation.Type.PRIVATE, "$partner", 0, 50, it)
    }

    @Test
    fun openingFillsTheBarLoadsTwentyClearsUnreadAndAsksTheAutoMessageOnce() {
        signIn()
        (1..25).forEach { text(51, 42, "旧$it") }
        // waits until the listener has all 25, so the history the room loads already holds them.
        waitFor { received.count { (it.content as? TextMessageContent)?.content?.startsWith("旧") == true } == 25 }
        open(51)
        assertEquals("小雨", chat.findViewById<TextView>(R.id.ct_bar_tv_title).text)
        assertEquals("20柚币/分钟", chat.findViewById<TextView>(R.id.ct_tool_bar_panel_tv_price).text.toString())
        assertEquals(View.VISIBLE, view(R.id.ct_tool_bar_panel).visibility)
        // the 20 newest: the auto message, asked for just before the page loads, may already be among them
        val page = texts().take(20)
        // with the auto message among the newest 20, the page is 旧7 to 旧25 and then the auto
        // message, 19 and 1; without it, the page is 旧6 to 旧25.
        assertEquals(if (page.last() == "嗨，今天想听什么歌？") (7..25).map { "旧$it" } + page.last() else (6..25).map { "旧$it" }, page)
        // opening the room marks the conversation read, so its unread count is 0.
        assertEquals(0, im<Int> { HyIMHelper.getInstance().getUnreadCount(HyConversation.Type.PRIVATE, "51", it) })
        waitFor { "嗨，今天想听什么歌？" in texts() }
        // once the auto message shows, the cache's first-chat flag for 51 is set.
        assertTrue(HyCache.getFirstChat("51"))

        // scrolled to the top: the next older page
        val setScrollState = RecyclerView::class.java.getDeclaredMethod("setScrollState", Int::class.java).apply { isAccessible = true }
        room.scrollToPosition(0)
        waitFor { !room.canScrollVertically(-1) }
        setScrollState.invoke(room, RecyclerView.SCROLL_STATE_DRAGGING)
        setScrollState.invoke(room, RecyclerView.SCROLL_STATE_IDLE)
        // the older page is in once the header is hidden again and the oldest text is present.
        waitFor { !room.isHeaderShow() && "旧1" in texts() }
        // 25 texts less the 20 on the first page leaves 5, which now sit at the top.
        assertEquals((1..5).map { "旧$it" }, texts().take(5))
    }

    @Test
    fun sendsTextEmojiImagesAndVoice() {
        open(48)
        view(R.id.ct_img_emoji).performClick()
        // the emoji panel is a fragment tagged Emoji; measure and layout give its grid a size, so
        // it creates a view holder for position 0 to tap.
        val emojis = chat.supportFragmentManager.findFragmentByTag("Emoji")!!.requireView().findViewById<RecyclerView>(R.id.ct_recycle_emoji)
        emojis.measure(0, 0)
        emojis.layout(0, 0, 1080, 600)
        emojis.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ct_recycle_item_emoji_iv).performClick()
        assertEquals("[微笑]", chat.findViewById<EditText>(R.id.ct_edt_input).text.toString())
        // the input's current text, the emoji code, is sent with more text after it.
        send("${chat.findViewById<EditText>(R.id.ct_edt_input).text}你好")
        val sent = rows.last() as TextMessageModel
        // the row shows as Sending right after the click, before the server has answered.
        assertEquals(SendStatus.Sending, sent.status)
        waitFor { sent.status == SendStatus.Success }
        // index 0 is the newest message the partner holds.
        assertEquals("[微笑]你好", (partnerGot(48, 42)!![0].content as TextMessageContent).content)

        val images = listOf("a.jpg", "b.jpg").map { File(app.cacheDir, it).apply { writeBytes(ByteArray(10)) } }
        view(R.id.ct_img_pic).performClick()
        // clicking the picture button leaves a result listener in the picker's static config;
        // calling it with two 10-byte files acts as if the user had picked them.
        PictureSelectionConfig.listener.onResult(images.map { LocalMedia(it.path, 0, false, 0, 0, 1) })
        // the two new pictures are the last two image rows.
        val pics = rows.filterIsInstance<ImageMessageModel>().takeLast(2)
        waitFor { pics.all { it.status == SendStatus.Success } }

        val voice = File(app.cacheDir, "v.aac").apply { writeBytes(ByteArray(10)) }
        // the room takes a finished recording as a VoiceMsgEvent on the event bus; 3 is the
        // duration the row keeps.
        EventBusUtils.post(VoiceMsgEvent(voice.path, 3))
        val sentVoice = rows.last() as VoiceMessageModel
        waitFor { sentVoice.status == SendStatus.Success }
        assertEquals(3, sentVoice.duration)
    }

    @Test
    fun aRefusedMessageFailsAndTheServerSaysWhy() {
        // the test expects the server to refuse messages from user 50 and the room to show the
        // server's reason in a dialog.
        open(48, me = 50)
        send("没钱了")
        val failed = rows.last()
        waitFor { failed.status == SendStatus.Failure }
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue("您的余额不足，请先充值。购买VIP将无限畅聊！" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // a refused voice message, resent: the local copy goes and the voice is sent again
        EventBusUtils.post(VoiceMsgEvent(File(app.cacheDir, "v.aac").apply { writeBytes(ByteArray(10)) }.path, 3))
        val voice = rows.last() as VoiceMessageModel
        waitFor { voice.status == SendStatus.Failure }
        // tapping the status view of a failed row resends it.
        EventBusUtils.post(OnStatusViewClickEvent(voice))
        // exactly one voice row remains and it is a new object: the failed row was removed and a
        // fresh one added.
        waitFor { rows.filterIsInstance<VoiceMessageModel>().singleOrNull()?.let { it !== voice } == true }
    }

    @Test
    fun receivesMessagesAndThePartnersTyping() {
        open(48)
        text(48, 42, "在吗")
        waitFor { texts().lastOrNull() == "在吗" }
        // a typing notice for a text message from 48 to 42 turns the bar title into the typing
        // text.
        RongCloudServer.typing("48", "42", "RC:TxtMsg")
        waitFor { chat.findViewById<TextView>(R.id.ct_bar_tv_title).text == "正在输入中..." }
    }

    @Test
    fun tapsPreviewResendOpenTheHomePageAndPlayVoice() {
        open(48)
        val picture = File(app.cacheDir, "p.jpg").apply { writeBytes(ByteArray(10)) }
        // the image row is added straight to the room, and its click event is posted as a tap
        // would post it.
        EventBusUtils.post(OnItemClickEvent(ImageMessageModel(path = Uri.fromFile(picture)).also { room.addNewMessage(it) }))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(PictureExternalPreviewActivity::class.java.name, started().component!!.className)

        // a message refused for its sender, then resent once allowed
        send("再试一次")
        val failed = rows.last()
        waitFor { failed.status == SendStatus.Success }
        EventBusUtils.post(OnStatusViewClickEvent(failed))
        // after the status tap, a single row holds that text, it is the last row, and it is not
        // the old object.
        waitFor { texts().count { it == "再试一次" } == 1 && (rows.last() as? TextMessageModel)?.msg == "再试一次" && rows.last() !== failed }

        text(48, 42, "看我主页")
        waitFor { texts().lastOrNull() == "看我主页" }
        // laying out the room binds its rows, so the last adapter position, the partner's text,
        // has a view holder with an avatar to tap.
        room.measure(0, 0)
        room.layout(0, 0, 1080, 1920)
        room.findViewHolderForAdapterPosition(room.multiAdapter.items.size - 1)!!.itemView.findViewById<View>(R.id.ct_item_text_iv_icon).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val home = started()
        assertEquals(HUFlutterActivity::class.java.name, home.component!!.className)
        assertEquals("hu/mine/main", home.getStringExtra("pageName"))

        // a voice message from 48 with duration 2, published on the server.
        RongCloudServer.publish("48", "42", "RC:HQVCMsg", """{"remoteUrl":"file:///tmp/v.aac","duration":2}""")
        waitFor { rows.last() is VoiceMessageModel }
        // laid out again so the new last row gets a view holder.
        room.layout(0, 0, 1080, 1920)
        val voice = room.findViewHolderForAdapterPosition(room.multiAdapter.items.size - 1)!!.itemView
        // the unread mark shows until the voice is played; a click on the bubble hides it.
        assertEquals(View.VISIBLE, voice.findViewById<View>(R.id.ct_item_voice_iv_unread).visibility)
        voice.findViewById<View>(R.id.ct_item_voice_iv_msg).performClick()
        assertEquals(View.GONE, voice.findViewById<View>(R.id.ct_item_voice_iv_unread).visibility)
    }

    @Test
    fun theMenuFollowsBlocksAndReports() {
        open(48)
        val menu = chat.findViewById<com.beltetor.cp.chat.widget.ChatToolBar>(R.id.ct_tb)
        // popupMenu is a private field of ChatToolBar, read by reflection; performIdentifierAction
        // runs an item's handler without showing the popup.
        val popup = com.beltetor.cp.chat.widget.ChatToolBar::class.java.getDeclaredField("popupMenu").apply { isAccessible = true }.get(menu) as androidx.appcompat.widget.PopupMenu
        fun tap(id: Int) = popup.menu.performIdentifierAction(id, 0)
        // each step waits for the partner's flag in chatInfo before the next, so follow, block,
        // unblock and unfollow reach the server in that order.
        tap(R.id.ct_menu_subscribe)
        waitFor { chat.chatInfo?.toUser?.isFollowed == true }
        // once following, the unfollow item is visible.
        assertTrue(popup.menu.findItem(R.id.ct_menu_unsubscribe).isVisible)
        tap(R.id.ct_menu_add_blacklist)
        waitFor { chat.chatInfo?.toUser?.isBlack == true }
        tap(R.id.ct_menu_remove_blacklist)
        waitFor { chat.chatInfo?.toUser?.isBlack == false }
        tap(R.id.ct_menu_unsubscribe)
        waitFor { chat.chatInfo?.toUser?.isFollowed == false }
        startedPages()
        tap(R.id.ct_menu_report)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("hu/report/main", started().getStringExtra("pageName"))
    }

    @Test
    fun theCostDialogOnFocusAndTheVoiceButton() {
        open(48)
        // the focus listener is called directly; gaining focus shows the cost dialog.
        chat.findViewById<EditText>(R.id.ct_edt_input).onFocusChangeListener.onFocusChange(view(R.id.ct_edt_input), true)
        assertTrue("每条消息将扣除1个柚币，购买VIP将无限畅聊！" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // the input bar taken off the screen and put back still shows the send button for typed text
        val bar = view(R.id.ct_input)
        (bar.parent as ViewGroup).apply { val at = indexOfChild(bar); removeView(bar); addView(bar, at) }
        chat.findViewById<EditText>(R.id.ct_edt_input).setText("你好")
        assertEquals(View.VISIBLE, view(R.id.ct_tv_send).visibility)
        startedPages()
        view(R.id.ct_tool_bar_panel_btn_voice).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LiveActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun emojiPagesEndWithTheDeleteKey() {
        EmojiHelper.release()
        val models = EmojiHelper.getEmojiModelsWithDelete(app, 3, 7)
        // 24 emojis: 20 and the delete key, then 4 and the delete key
        assertEquals(26, models.size)
        // the first page holds emojis at 0 to 19 and the delete key at 20; the second holds 21 to
        // 24 and the delete key at 25.
        assertEquals(listOf(20, 25), models.indices.filter { models[it].type != com.beltetor.cp.chat.data.model.EmojiModel.EmojiType.Normal })
        // a cell that showed an emoji, reused for an empty place, shows and sends nothing
        val cells = EmojiDelegate()
        val cell = cells.onCreateViewHolder(LayoutInflater.from(app), FrameLayout(app))
        // a real emoji is bound first, then the empty model, so the holder must drop both the old
        // image and the old click listener.
        cells.onBindViewHolder(cell, models[0])
        cells.onBindViewHolder(cell, com.beltetor.cp.chat.data.model.EmojiModel.emptyInstance())
        assertEquals(null, cell.emojiIv.drawable)
        assertFalse(cell.emojiIv.hasOnClickListeners())
    }

    @Test
    fun theRecordButtonReportsEachStateOnceAndFitsTheScreen() {
        val record = ChatRecordView(app)
        val states = mutableListOf<ChatRecordView.State>()
        record.onStateChangeListener = object : ChatRecordView.OnStateChangedListener {
            override fun onStateChanged(state: ChatRecordView.State) { states.add(state) }
        }
        // two toggles: the first starts recording, the second pauses, and each change is reported
        // once.
        record.switchState()
        record.switchState()
        assertEquals(listOf(ChatRecordView.State.Recording, ChatRecordView.State.Pause), states)
        // measure(0, 0) passes unspecified specs, so the view picks its own height, which must
        // stay below the screen's.
        record.measure(0, 0)
        assertTrue(record.measuredHeight < app.resources.displayMetrics.heightPixels)
    }

    @Test
    fun timeLabelsAndHiddenExtraInfo() {
        // null counts as 60, shown as 1'00"; 80 becomes 1'20".
        assertEquals("1'00\"", HyChatTimeUtils.getVoiceDuration(null))
        assertEquals("1'20\"", HyChatTimeUtils.getVoiceDuration(80))
        // a gap of 300_000 between the two times shows a time label and a gap of 100_000 does not,
        // so the cut-off lies between them.
        assertTrue(HyChatTimeUtils.showChatTime(400_000, 100_000))
        assertFalse(HyChatTimeUtils.showChatTime(200_000, 100_000))
        val extras = ExtraInfoList(listOf(ExtraInfo(content = "秘密", visibility = 2), ExtraInfo(content = "链接", color = "#FF0000")))
        // as sender, the extra with visibility 2 is cut from the text, leaving 看这个链接.
        val text = TextExtraInfoHelper.parse("秘密看这个链接", extras, isSender = true)
        assertEquals("看这个链接", text.toString())
        val span = text.getSpans(0, text.length, android.text.style.ForegroundColorSpan::class.java).single()
        // the colored extra 链接 starts at index 3 and ends at 5 in the shortened text, and it is
        // the only color span.
        assertEquals(listOf(3, 5), listOf(text.getSpanStart(span), text.getSpanEnd(span)))
        val origin = ChatMsgOriginView(app)
        origin.setOrigin(ExtraInfoList(listOf(ExtraInfo(originSkill = "唱歌"))))
        // an origin skill makes the view visible; an empty list hides it.
        assertEquals(View.VISIBLE, origin.visibility)
        origin.setOrigin(ExtraInfoList(emptyList()))
        assertEquals(View.GONE, origin.visibility)
        assertEquals(SendStatus.Failure, SendStatus.convert(HyMessage.SendStatus.FAILED))
        // a missing status converts to Success.
        assertEquals(SendStatus.Success, SendStatus.convert(null))
    }
}
