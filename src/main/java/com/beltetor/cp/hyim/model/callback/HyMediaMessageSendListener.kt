/*
 * Extends the message send callbacks with notices for media uploads being canceled and for upload
 * progress.
 */
package com.beltetor.cp.hyim.model.callback

interface HyMediaMessageSendListener<T> : HyMessageSendListener<T> {

    /**
     * 取消
     */
    fun onCanceled(message: T?)

    /**
     * 媒体消息上传进度
     */
    fun onProgress(message: T?, progress: Int)


}
