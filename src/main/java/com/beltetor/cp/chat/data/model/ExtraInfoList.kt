/*
 * Wraps a list of ExtraInfo entries together with the app version, channel and platform, and
 * converts it to and from JSON with fastjson.
 */
package com.beltetor.cp.chat.data.model

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.tuolog.TuoLogUtil

/**
 * When an instance is built without appVer or channel, their defaults are read from the running
 * app.
 */
data class ExtraInfoList(
        val extraInfoList: List<ExtraInfo>?,
        var appVer: String? = AppUtils.getAppVersionName(),
        var channel: String? = AppHolder.getApplicationMetaData("APP_CHANNEL"),
        val appPlatform: String? = "Android"
) {

    companion object {

        fun parseExtraInfo(extra: String?): ExtraInfoList? {
            // Malformed JSON is logged and returns null instead of throwing.
            return try {
                JSON.parseObject(extra, ExtraInfoList::class.java)
            } catch (e: Exception) {
                TuoLogUtil.e(e.toString())
                null
            }
        }

        /**
         * 构建原始json字符串
         */
        fun toOriginJson(skillName: String? = null) =
                JSON.toJSONString(ExtraInfoList(listOf(ExtraInfo(originSkill = skillName))))
    }
}
