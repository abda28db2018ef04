/*
 * Locally defined extra info converted to and from JSON, where voiceUnPlay defaults to true and
 * marks a voice message as not yet played.
 */
package com.beltetor.cp.chat.data.model

import com.alibaba.fastjson.JSON

/**
 * 本地自定义的额外信息
 */
data class LocalExtraInfoModel(
        /**
         * 语音消息是否是未读
         */
        var voiceUnPlay: Boolean = true
) {

    fun toJsonString(): String {
        return JSON.toJSONString(this)
    }

    companion object {

        /**
         * Any parse exception returns null, and unlike ExtraInfoList nothing is logged.
         */
        fun parse(js: String?): LocalExtraInfoModel? {
            return try {
                JSON.parseObject(js, LocalExtraInfoModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
