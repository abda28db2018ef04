/*
 * Declares one operation that accepts any PayEntity subtype to pay with.
 */
package com.beltetor.cp.hypaylib.pay

interface IHyPay {
    fun pay(entity: PayEntity)
}
