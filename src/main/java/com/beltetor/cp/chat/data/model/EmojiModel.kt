/*
 * Emoji entry holding a description, a drawable resource and a kind, with factories for the
 * delete-key entry and the empty placeholder entry.
 */
package com.beltetor.cp.chat.data.model

import com.beltetor.cp.chat.R

data class EmojiModel(
        var des: String? = null,
        var res: Int? = null,
        var type: EmojiType = EmojiType.Normal
) {
    enum class EmojiType {
        Delete, Empty, Normal
    }

    companion object {
        fun deleteInstance(): EmojiModel =
                EmojiModel("delete", R.drawable.ct_ic_emoji_delete, EmojiType.Delete)

        /**
         * The placeholder uses resource id 0, which is not a valid Android resource id.
         */
        fun emptyInstance(): EmojiModel =
                EmojiModel("empty", 0, EmojiType.Empty)
    }
}
