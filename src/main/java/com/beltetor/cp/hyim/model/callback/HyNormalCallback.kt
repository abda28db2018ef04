/*
 * Generic callback that reports either a nullable result or a nullable HyError.
 */
package com.beltetor.cp.hyim.model.callback

import com.beltetor.cp.hyim.model.HyError

/**
 * 描述：通用的接口回调
 */
interface HyNormalCallback<in T> {

    fun onSuccess(result: T?)

    fun onError(error: HyError?)
}
