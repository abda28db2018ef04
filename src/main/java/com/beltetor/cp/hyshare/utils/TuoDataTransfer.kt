/*
 * Holds QQ share data under one key on the shared instance, so one component can store it and
 * another can take it later.
 */
package com.beltetor.cp.hyshare.utils

import com.beltetor.cp.hyshare.share.QQShareEntity
import java.util.HashMap

class TuoDataTransfer {
    /**
     * 保存&获取分享数据
     */
    companion object {
        const val SHARE_DATA = "SHARE_DATA"

        val instance: TuoDataTransfer = TuoDataTransfer()
    }

    private val map = HashMap<String, Any?>()

    fun saveQQShareData(data: QQShareEntity?) {
        map[SHARE_DATA] = data
    }

    fun getQQShareData(): QQShareEntity? {
        // The remove makes reads one-shot: a second call returns null until data is saved again,
        // as does a non-QQShareEntity value.
        val data = map.remove(SHARE_DATA)
        return if (data is QQShareEntity) {
            data
        } else {
            null
        }
    }

    fun clear() {
        map.clear()
    }
}
