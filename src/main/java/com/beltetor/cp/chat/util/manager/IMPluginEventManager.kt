/*
 * Tells the IM plugin about refreshes and connection results by posting named TuoGlobalEvent
 * objects through EventBusUtils.
 */
package com.beltetor.cp.chat.util.manager

import com.cylarel.tuoglobalnotificationcenter.events.TuoGlobalEvent
import com.beltetor.cp.chat.util.EventBusUtils

class IMPluginEventManager {
    companion object {

        /**
         * 通知im插件刷新数据
         */
        fun refreshIM() {
            EventBusUtils.post(TuoGlobalEvent("im_plugin_refresh", null, 0))
        }

        /**
         * 通知im是否连接成功
         */
        fun onIMConnect(success: Boolean) {
            // The connection result travels in a map under the key state.
            EventBusUtils.post(TuoGlobalEvent("im_plugin_connect", mapOf("state" to success), 0))
        }

    }
}
