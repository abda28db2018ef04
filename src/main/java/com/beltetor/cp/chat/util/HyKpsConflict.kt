/*
 * Empty class whose empty companion object can take companion extension functions.
 */
package com.beltetor.cp.chat.util

class HyKpsConflict {
    companion object
}
