/*
 * Callback for each received message, which returns a Boolean to its caller.
 */
package com.beltetor.cp.hyim.model.callback

import com.beltetor.cp.hyim.model.HyMessage

interface HyMessageReceiveListener {

    fun onReceived(message: HyMessage?, left: Int, hasPackage: Boolean, offline: Boolean): Boolean
}
