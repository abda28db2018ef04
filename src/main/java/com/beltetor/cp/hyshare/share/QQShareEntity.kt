/*
 * Share request preset to QQ platform, text type and friend target; urls defaults to null.
 */
package com.beltetor.cp.hyshare.share

import java.util.ArrayList

data class QQShareEntity(
    override var sp: SharePlatform? = SharePlatform.QQ,
    override var type: ShareType? = ShareType.Text,
    var msgType: QQMsgType? = QQMsgType.Friend,
    var urls: ArrayList<String>? = null
) : ShareEntity()
