/*
 * Callback that receives an HTTP error status code together with the request path.
 */
package com.beltetor.finger.retrofitrequest.config;

public interface IHttpErrorConfig {
    void httpErrorResponse(int code, String path);
}
