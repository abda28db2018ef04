package com.beltetor.finger.retrofitrequest.config;

import com.beltetor.finger.retrofitrequest.error.TuoThrowable;
import com.beltetor.finger.retrofitrequest.request.TuoRequest;

/**
 * 供外部配置respose的回调
 */

public interface IResponseConfig {

    /**
     * 请求成功回调
     * @param tag
     * @param method
     * @param message
     */
    void successResponse(String tag, TuoRequest.TuoRequestMethod method, Object message);

    /**
     * 业务错误回调
     * @param tag
     * @param method
     * @param error
     */
    void failResponse(String tag, TuoRequest.TuoRequestMethod method, TuoThrowable error);

    /**
     * 网络失败回调
     * @param tag
     * @param t
     */
    void onFailure(String tag, Throwable t);
}
