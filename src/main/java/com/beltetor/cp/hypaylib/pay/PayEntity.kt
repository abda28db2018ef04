/*
 * Base payload whose type field tells subclasses apart; it defaults to null.
 */
package com.beltetor.cp.hypaylib.pay

open class PayEntity(var type: PayType? = null)
