/*
 * Turns a JSON integer into the FailCode constant whose code matches it, for use by fastjson
 * through the annotation on FailCode.
 */
package com.beltetor.cp.chat.data.enum_

import com.alibaba.fastjson.parser.DefaultJSONParser
import com.alibaba.fastjson.parser.JSONToken
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer
import java.lang.reflect.Type

class FailCodeDeserializer : ObjectDeserializer {

    override fun getFastMatchToken(): Int {
        return JSONToken.LITERAL_INT
    }

    override fun <T : Any?> deserialze(parser: DefaultJSONParser?, type: Type?, fieldName: Any?): T? {
        val lexer = parser?.lexer ?: return null
        lexer.token()

        val clazz = type as? Class<*>
        val enums = clazz?.enumConstants
        if (clazz != null && FailCode::class.java.isAssignableFrom(clazz) && enums != null) {
            for (item in enums) {
                if (item is FailCode) {
                    // The current integer literal is compared with each constant's code, so 2
                    // returns IS_BLACK.
                    if (item.code == lexer.intValue()) {
                        return item as T
                    }
                }
            }
        }
        // Null is returned when there is no parser, when the target type is not FailCode, or when
        // no code matches, such as 3.
        return null

    }

}
