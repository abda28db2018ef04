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
            // The default JSON is built on every call, even when a value is passed.
            val defaultValue = LocalExtraInfoModel().toJsonString()

            var tempValue = value
            if (tempValue == null) {
                tempValue = defaultValue
            }

            // The result is dropped: both callbacks are empty, so callers cannot tell whether the
            // extra was stored.
            HyIMHelper.getInstance().setMessageExtra(msgId, tempValue, object : HyNormalCallback<Boolean> {
                override fun onError(e: HyError?) {
                }

                override fun onSuccess(t: Boolean?) {

                }

            })
        }
    }
}
