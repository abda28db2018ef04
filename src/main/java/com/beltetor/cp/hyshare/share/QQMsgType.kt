package com.beltetor.cp.hyshare.share

/**
 * QQShareEntity defaults to Friend; Qzone targets QQ space instead.
 */
enum class QQMsgType {
    Qzone, //QQ空间
    Friend //QQ好友
}
