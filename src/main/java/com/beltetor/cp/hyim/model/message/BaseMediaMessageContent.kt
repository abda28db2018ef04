package com.beltetor.cp.hyim.model.message

import android.net.Uri

/**
 * 描 述: 带媒体的消息类型基类
 */
open class BaseMediaMessageContent(
    var mLocalPath: Uri? = null,
    var mMediaUrl: Uri? = null,
    var mName: String? = null,
    var mExtra: String? = null
) : BaseMessageContent()
