package com.beltetor.finger.retrofitrequest.config;

import com.beltetor.finger.retrofitrequest.error.TuoThrowable;
import com.beltetor.finger.retrofitrequest.request.TuoRequest;

/**
 * 供外部配置respose的回调
 */

public interface IResponseConfig {

    /**
     * 请求成功回调
     * @param path
     * @param method
     * @param message
     */
    void successResponse(String path, TuoRequest.TuoRequestMethod method, Object message);

    /**
     * 业务错误回调
     * @param path
     * @param method
     * @param error
     */
    void failResponse(String path, TuoRequest.TuoRequestMethod method, TuoThrowable error);

    /**
     * 网络失败回调
     * @param path
     * @param t
     */
    void onFailure(String path, Throwable t);
}
