/*
 * Shows the emoji picker as a horizontally paged grid of ROW by COLUMN cells. init wires the
 * RecyclerView to a PagerGridLayoutManager, attaches the page indicator and snap helper to it,
 * then fills the adapter from EmojiHelper with a list that includes delete entries. onDestroy
 * calls EmojiHelper.release, so the helper's lifetime is tied to this fragment.
 */
package com.beltetor.cp.chat.ui.emoji

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.EmojiModel
import com.beltetor.cp.chat.ui.base.BaseFragment
import com.beltetor.cp.chat.ui.chat.view.VerticalSpaceDivider
import com.beltetor.cp.chat.util.EmojiHelper
import com.beltetor.cp.chat.widget.pager.PagerGridIndicator
import com.beltetor.cp.chat.widget.pager.PagerGridLayoutManager
import com.beltetor.cp.chat.widget.pager.PagerGridSnapHelper

class EmojiFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.ct_fragment_emoji

    /**
     * The adapter is created with the fragment; its items are set only in init.
     */
    private val multiAdapter = MultiTypeAdapter()
    override fun init() {
        val emojiList: RecyclerView = requireView().findViewById(R.id.ct_recycle_emoji)

        emojiList.addItemDecoration(
            VerticalSpaceDivider(
                emojiList.resources.getDimensionPixelSize(R.dimen.dp_15)
            )
        )
        // 1 = horizontal paging
        val pagerLayoutManaer = PagerGridLayoutManager(ROW, COLUMN, 1)
        pagerLayoutManaer.setChangeSelectInScrolling(true)
        // The indicator is attached to the same layout manager the list uses, so both refer to the
        // same pages.
        requireView().findViewById<PagerGridIndicator>(R.id.ct_recycle_emoji_indicator)
            .attachToPagerGridLayoutManager(pagerLayoutManaer)
        emojiList.layoutManager = pagerLayoutManaer
        PagerGridSnapHelper().attachToRecyclerView(emojiList)

        multiAdapter.register(EmojiModel::class.java, EmojiDelegate())
        // The same ROW and COLUMN as the layout manager are passed, so the list is built for 3 × 7
        // = 21 cells per page.
        multiAdapter.items = EmojiHelper.getEmojiModelsWithDelete(emojiList.getContext(), ROW, COLUMN)
        multiAdapter.notifyDataSetChanged()
        emojiList.adapter = multiAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release runs after super.onDestroy.
        EmojiHelper.release()
    }

    companion object {

        private const  val ROW = 3

        private const val COLUMN = 7

        fun newInstance(): EmojiFragment = EmojiFragment()
    }
}
