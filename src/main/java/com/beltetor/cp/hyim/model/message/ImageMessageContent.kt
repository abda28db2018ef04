package com.beltetor.cp.hyim.model.message

import android.net.Uri

/**
 * 描 述: 图片类型消息
 */
data class ImageMessageContent(
    /**
     * 缩略图地址
     */
    var mThumbUri: Uri? = null,

    /**
     * 图片缩略图的 base64
     */
    var mBase64: String? = null,

    /**
     *是否发送原图
     */
    var mIsFull: Boolean = false
) : BaseMediaMessageContent()
