/*
 * Base share payload; sp and type are open so subclasses can preset platform and kind.
 */
package com.beltetor.cp.hyshare.share

open class ShareEntity(
    var content: String? = null,
    var binaryData: ByteArray? = null,
    var title: String? = "偷偷语音",
    var desc: String? = null,
    open var sp: SharePlatform? = null,
    open var type: ShareType? = null
) {
}
