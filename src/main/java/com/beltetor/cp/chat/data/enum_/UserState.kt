/*
 * Presence states with integer values, read from JSON through UserStateDeserializer.
 */
package com.beltetor.cp.chat.data.enum_

import com.alibaba.fastjson.annotation.JSONType

@JSONType(deserializer = UserStateDeserializer::class)
enum class UserState(val value: Int) {
    ONLINE(1),
    BUSY(2),
    OFFLINE(3),
    INVISIBLE(4);

}
