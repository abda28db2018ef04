/*
 * Callbacks that receive a location request's data map, or its error code and message.
 */
package com.beltetor.mapservicekit.handle;

import java.util.Map;

public interface IRequestLocationHandle {
    void onRequestLocationSuccess(Map<String,Object> locationData);
    void onRequestLocationFail(int errorCode,String errorMessage);
}
