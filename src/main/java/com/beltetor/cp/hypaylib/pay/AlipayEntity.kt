/*
 * Carries an Alipay order string as a serializable payload tagged PayType.Alipay.
 */
package com.beltetor.cp.hypaylib.pay

import java.io.Serializable

data class AlipayEntity(var orderInfo: String? = null) : PayEntity(PayType.Alipay) , Serializable
