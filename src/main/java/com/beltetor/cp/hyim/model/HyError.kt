/*
 * Holds an error code and message, both possibly null; toString prints them, writing null for any
 * missing one.
 */
package com.beltetor.cp.hyim.model

class HyError(
        val errorCode: Int?,
        val errMsg: String?
) {
    override fun toString(): String {
        return "Heyu IM error: errorCode: $errorCode, errorMsg: $errMsg"
    }
}
