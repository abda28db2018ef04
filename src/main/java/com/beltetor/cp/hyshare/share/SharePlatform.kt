package com.beltetor.cp.hyshare.share

/**
 * Picks the backend; QQ covers both friends and Qzone.
 */
enum class SharePlatform {
    Wechat, //微信
    QQ //QQ或QQ空间
}
