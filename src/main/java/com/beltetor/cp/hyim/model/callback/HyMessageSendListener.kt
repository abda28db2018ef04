/*
 * Callbacks for a message being sent: attached, failed with an HyError, or succeeded. T is only
 * consumed, never returned.
 */
package com.beltetor.cp.hyim.model.callback

import com.beltetor.cp.hyim.model.HyError

interface HyMessageSendListener<in T> {

    fun onAttached(message: T?)

    /**
     * 消息已经发送失败
     */
    fun onError(message: T?, error: HyError?)

    /**
     * 消息已经发送成功
     */
    fun onSuccess(message: T?)
}
