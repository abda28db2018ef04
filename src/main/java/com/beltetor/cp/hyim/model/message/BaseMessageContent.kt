package com.beltetor.cp.hyim.model.message

import android.net.Uri

/**
 * 描 述: 消息基类
 */
open class BaseMessageContent(
    var userId: String? = null,
    var name: String? = null,
    var portraitUri: Uri? = null,
    var extras: String? = null,
    var isDestruct: Boolean? = null,//是否是阅后焚毁消息
    var destructTime: Long? = null//阅后焚毁消息的销毁时间
)
