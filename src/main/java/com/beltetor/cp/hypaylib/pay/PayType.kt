/*
 * Lists the two channels a PayEntity or HyPayInfo can be tagged with.
 */
package com.beltetor.cp.hypaylib.pay

enum class PayType {
    Wechat, Alipay
}
