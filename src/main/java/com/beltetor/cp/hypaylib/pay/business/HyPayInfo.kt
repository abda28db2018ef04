/*
 * Groups the user, item and channel choices, and every field starts null.
 */
package com.beltetor.cp.hypaylib.pay.business

import com.beltetor.cp.hypaylib.pay.PayType

data class HyPayInfo(var userId: Int? = null, var itemId: Int? = null,var payType: PayType? =null)
