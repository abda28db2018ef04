/*
 * Writes a message's local extra string through the HyIMHelper instance, keyed by integer message
 * ID, and sends a default JSON payload when no value is given.
 */
package com.beltetor.cp.chat.util.manager

import com.beltetor.cp.chat.data.model.LocalExtraInfoModel
import com.beltetor.cp.hyim.im.HyIMHelper
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.callback.HyNormalCallback

class LocalChatMessageManager {
    companion object {

        /**
         * 设置消息的本地扩展信息，未传入时使用默认扩展信息
         */
        fun save(msgId: Int, value: String? = null) {
            // Both callback bodies are empty, so callers never learn whether the write succeeded
            // or failed.
            HyIMHelper.getInstance().setMessageExtra(msgId, value ?: LocalExtraInfoModel().toJsonString(), object : HyNormalCallback<Boolean> {
                override fun onError(error: HyError?) {
                }

                override fun onSuccess(result: Boolean?) {

                }

            })
        }
    }
}
