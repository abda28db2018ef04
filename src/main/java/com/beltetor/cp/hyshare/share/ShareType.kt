package com.beltetor.cp.hyshare.share

/**
 * WeChat and QQ entities both default to Text.
 */
enum class ShareType {
    Text, // 文字
    Image, // 图片
    Video, // 视频
}
