package com.beltetor.cp.hyshare.share

/**
 * WXShareEntity defaults to Friend; value holds each target's Int code.
 */
enum class WXMsgType(val value: Int) {
    Friend(0), //好友分享
    Timeline(1), //朋友圈分享
    Favorite(2) //微信收藏
}
