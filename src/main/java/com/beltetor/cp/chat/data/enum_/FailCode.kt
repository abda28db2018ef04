/*
 * Failure reasons with numeric codes; FailCodeDeserializer maps JSON integers to these constants.
 */
package com.beltetor.cp.chat.data.enum_

import com.alibaba.fastjson.annotation.JSONType

@JSONType(deserializer = FailCodeDeserializer::class)
enum class FailCode(val code: Int, val desc: String) {
    BALANCE_NOT_ENOUGH(1, "balance not enough"),
    IS_BLACK(2, "is black");
}
