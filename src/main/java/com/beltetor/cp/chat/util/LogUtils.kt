/*
 * Logging facade whose d, e, i and w methods accept a tag and a message and discard both.
 */
package com.beltetor.cp.chat.util

class LogUtils {

    // 日志输出已关闭，以下方法不做任何处理
    companion object {
        fun d(tag: String, str: String?) {
        }

        fun e(tag: String, str: String?) {
        }

        fun i(tag: String, str: String?) {
        }

        fun w(tag: String, str: String?) {
        }
    }

}
