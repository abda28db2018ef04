/*
 * Two-way result callback: success carries nothing, failure carries an optional message.
 */
package com.beltetor.cp.hypaylib.pay

interface IHyPayCallback {
    fun onSuccess()
    fun onFailure(msg: String?)
}
