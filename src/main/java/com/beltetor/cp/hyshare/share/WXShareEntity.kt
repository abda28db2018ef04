/*
 * Share request preset to Wechat, text type and friend target; msgType carries an Int value.
 */
package com.beltetor.cp.hyshare.share

data class WXShareEntity(
    override var sp: SharePlatform? = SharePlatform.Wechat,
    override var type: ShareType? = ShareType.Text,
    var msgType: WXMsgType? = WXMsgType.Friend
) : ShareEntity()
