/*
 * Loads emoji drawable IDs and their descriptions from two parallel array resources, caches them
 * in companion-object collections, and converts between bracketed description text and inline
 * image spans. The getters build on each other: the description-to-ID map zips the two lists, and
 * the model list is built from that map. init fills the caches in that order, and release empties
 * them all so the next call reloads from resources. inputEmoji wraps a model's description in
 * brackets and runs it through parse to insert an image span at the cursor.
 */
package com.beltetor.cp.chat.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.widget.EditText
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.EmojiModel

//表情解析工具类
class EmojiHelper {

    companion object {
        private const val LEFT_SYM = "["
        private const val RIGHT_SYM = "]"

        /**
         * Cached IDs from R.array.ct_emoji_res in array order; stays empty until the first
         * getEmojiRes call.
         */
        private val emojiResList: MutableList<Int> = mutableListOf()
        private val emojiDesList: MutableList<String> = mutableListOf()
        /**
         * mutableMapOf gives an insertion-ordered map, so iteration follows the description
         * array's order.
         */
        private val emoji: MutableMap<String, Int> = mutableMapOf()
        private val emojiModelList: MutableList<EmojiModel> = mutableListOf()

        fun getEmojiRes(context: Context): List<Int> {
            // A non-empty cache is returned as the live mutable list; an empty resource array
            // leaves it empty, so it is reread on every call.
            if (emojiResList.isNotEmpty()) {
                return emojiResList
            }

            val typedEmoji = context.resources.obtainTypedArray(R.array.ct_emoji_res)
            val resIds = mutableListOf<Int>().apply {
                for (index in 0 until typedEmoji.length()) {
                    // Entries that are not resources are stored as 0.
                    add(typedEmoji.getResourceId(index, 0))
                }
            }
            // The IDs are copied out before the TypedArray is recycled, because it must not be
            // read after recycle.
            typedEmoji.recycle()

            emojiResList.addAll(resIds)
            return emojiResList
        }

        fun getEmojiDes(context: Context): List<String> {
            if (emojiDesList.isNotEmpty()) {
                return emojiDesList
            }

            val des =
                context.resources.getStringArray(R.array.ct_emoji_description).toMutableList()

            emojiDesList.addAll(des)

            return emojiDesList
        }

        fun getEmoji(context: Context): Map<String, Int> {
            if (emoji.isNotEmpty()) {
                return emoji
            }

            // zip stops at the shorter array, so unmatched trailing entries are dropped; if a
            // description repeats, associate keeps the later ID.
            val map = getEmojiDes(context).zip(getEmojiRes(context)).associate {
                it.first to it.second
            }

            emoji.putAll(map)
            return emoji
        }

        fun getEmojiModels(context: Context): List<EmojiModel> {
            if (emojiModelList.isNotEmpty()) {
                return emojiModelList
            }
            
            val models = getEmoji(context).map {
                EmojiModel(it.key, it.value)
            }

            emojiModelList.addAll(models)
            return emojiModelList
        }

        /**
         * Needs row * column above 1. For 3 rows by 7 columns with 45 emojis: itemCount 21,
         * repeatCount 2, remain 5; deletes go in at index 20, then at 41 in the grown list, and a
         * third is appended after the last five emojis, giving 48 items.
         */
        fun getEmojiModelsWithDelete(context: Context, row: Int, column: Int): List<EmojiModel> {
            val itemCount = row * column
            val models = getEmojiModels(context).toMutableList()
            // A page holds itemCount - 1 emojis and the delete key.
            val repeatCount = models.size / (itemCount - 1)
            val remain = models.size % (itemCount - 1)
            for (i in 1..repeatCount){
                // i*itemCount - 1 already counts the deletes inserted on earlier pages, so each
                // lands in the last cell of page i.
                models.add(i*itemCount - 1, EmojiModel.deleteInstance())
            }

            if(remain != 0){
                models.add(EmojiModel.deleteInstance())
            }

            return models
        }

        fun getEmojiResId(context: Context, name: String): Int? {
            return getEmoji(context)[name]
        }

        fun getEmojiDes(context: Context, resId: Int): String? {
            // When several descriptions map to one ID, the first in array order wins.
            return getEmoji(context).filter { it.value == resId }.keys.firstOrNull()
        }

        /**
         * Same lookup as getEmojiDes, wrapped in brackets so the result can be fed back to parse.
         */
        fun getEmojiDesParsed(context: Context, resId: Int): String? {
            return getEmoji(context).filter { it.value == resId }.keys.firstOrNull()?.let {
                "$LEFT_SYM$it$RIGHT_SYM"
            }
        }

        /**
         * 可为了提前加载, 初始化
         */
        fun init(context: Context) {
            getEmojiRes(context)
            getEmojiDes(context)
            getEmoji(context)
            getEmojiModels(context)
        }

        fun release() {
            emojiResList.clear()
            emojiDesList.clear()
            emoji.clear()
            emojiModelList.clear()
        }

        //解析表情
        fun parse(context: Context, source: CharSequence): Spannable? {
            // Text that already carries spans is returned untouched, without scanning for
            // descriptions.
            if (source is Spannable) {
                return source
            }

            val text = source.toString()
            val spannable = SpannableString(text)
            val resources = context.resources
            val len = text.length
            for (i in 0 until len) {
                val j = text.indexOf(LEFT_SYM, i)
                val k = text.indexOf(RIGHT_SYM, j + 1)
                val m = resources.getDimension(R.dimen.dp_20).toInt()
                // Only bracket pairs whose inner text is a known description get a span; others
                // stay as plain text.
                if (j != -1 && k != -1) {
                    try {
                        val description = text.substring(j + 1, k)
                        EmojiHelper.getEmojiResId(context, description)?.let {
                            val d = resources.getDrawable(it, null)
                            // The drawable is m pixels square, taken from the dp_20 dimension, and
                            // shifted 20 pixels down inside its bounds.
                            d.setBounds(0, 20, m, m + 20)
                            val span = ImageSpan(d, ImageSpan.ALIGN_BASELINE)
                            // The span covers both brackets, j through k inclusive.
                            spannable.setSpan(span, j, k + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }

                    } catch (e: Exception) {
                        // On any failure the spans already set are kept and scanning stops.
                        return spannable
                    }
                }
            }
            return spannable
        }

        /**
         * 删除表情
         */
        fun backspace(editText: EditText?) {
            // Only a key-down of the delete key is sent, as if backspace were pressed once; a null
            // editText does nothing.
            val keyEvent = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6)
            editText?.dispatchKeyEvent(keyEvent)
        }

        /**
         * 输入表情
         */
        fun inputEmoji(editText: EditText, emojiModel: EmojiModel) {
            val start = editText.selectionStart
            val end = editText.selectionEnd

            val context = editText.context

            val spannedEmoji =
                EmojiHelper.parse(context, "[${emojiModel.des}]")

            if (spannedEmoji != null) {
                // A negative selection start means there is no cursor, so the emoji goes at the
                // end.
                if (start < 0) {
                    editText.append(spannedEmoji)
                } else {
                    // min and max handle selections made right to left; any selected text is
                    // replaced by the emoji.
                    editText.text.replace(
                        minOf(start, end),
                        maxOf(start, end),
                        spannedEmoji,
                        0,
                        spannedEmoji.length
                    )
                }
            }
        }
    }
}
