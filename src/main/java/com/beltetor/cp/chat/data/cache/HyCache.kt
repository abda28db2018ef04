/*
 * Reads and writes a few chat settings through SharedPrefs on every property access, with no
 * in-memory copy: keyboard height (default 0), a dialog-ignore flag (default false), and one
 * first-chat flag per target.
 */
package com.beltetor.cp.chat.data.cache

import com.beltetor.cp.chat.util.HyCommonUtil.SharedPrefs

class HyCache {
    companion object {
        private const val KEYBOARD_HEIGHT = "keyboard_height"
        var keyboardHeight: Int
            get() = SharedPrefs.get(KEYBOARD_HEIGHT, 0)
            set(height) = SharedPrefs.put(KEYBOARD_HEIGHT, height)

        private const val DIALOG_IGNORE = "dialog ignore"

        var dialogIgnore: Boolean
            get() = SharedPrefs.get(DIALOG_IGNORE, false)
            set(ignore) = SharedPrefs.put(DIALOG_IGNORE, ignore)

        private const val CHAT_FIRST = "first chat"

        /**
         * The key is the prefix joined directly to targetId, so each target gets its own flag;
         * getFirstChat returns false until setFirstChat has been called for that id.
         */
        fun setFirstChat(targetId: String) = SharedPrefs.put(CHAT_FIRST + targetId, true)

        fun getFirstChat(targetId: String) = SharedPrefs.get(CHAT_FIRST + targetId, false)
    }
}
