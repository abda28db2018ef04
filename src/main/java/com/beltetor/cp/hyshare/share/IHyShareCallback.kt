/*
 * Outcome listener HyShareManager holds for one share, cleared after either method fires.
 */
package com.beltetor.cp.hyshare.share

interface IHyShareCallback {
    fun onSuccess()
    fun onFailure(msg: String?)
}
