/*
 * Wraps one AMap location client to answer one-shot location requests through a callback. init
 * must run first: it creates the client and registers this object as its listener. requestLocation
 * stores the handler and starts a fresh single fix. onLocationChanged turns the result into either
 * a map of city, latitude and longitude or an error code and message. onFinishRequestLocation
 * delivers that result once and then clears the handler, and only one handler is held at a time.
 */
package com.beltetor.mapservicekit;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.beltetor.mapservicekit.handle.IRequestLocationHandle;

import java.util.HashMap;
import java.util.Map;

public class HMapService implements AMapLocationListener {
    /**
     * Created eagerly, and getInstance always returns this object; requestLocation before init
     * throws NullPointerException because mLocationClient is still null.
     */
    private static HMapService service = new HMapService();

    public static HMapService getInstance() {
        return service;
    }

    private HMapService() {
    }

    /**
     * Calling this again replaces the client and registers the listener on the new one.
     */
    public void init(Context context){
        this.mLocationClient = new AMapLocationClient(context);
        this.mLocationClient.setLocationListener(this);
    }

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption option;
    private IRequestLocationHandle requestLocationHandle;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation){
        // A missing result is reported with code -1, so it takes the fail path, because
        // onFinishRequestLocation treats only 0 as success.
        if (aMapLocation == null){
            this.onFinishRequestLocation(null,-1,"null location data");
        }else {
            if (aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS){
                this.onFinishRequestLocation(null,aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
            }else {
                // Code 0 selects the success path; "city" holds a String, while latitude and
                // longitude are boxed doubles.
                this.onFinishRequestLocation(new HashMap<String,Object>(){{
                    put("city",aMapLocation.getCity());
                    put("latitude",aMapLocation.getLatitude());
                    put("longitude",aMapLocation.getLongitude());
                }},0,null);
            }
        }
    }

    private void startLocation(){
        // The option is built and applied on the first call only; later calls reuse it.
        if (option == null){
            option = new AMapLocationClientOption();
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // This asks for a single fix, with an address so that the city is filled, and an 8000
            // ms network timeout.
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
            option.setNeedAddress(true);
            option.setHttpTimeOut(8*1000);
            option.setLocationCacheEnable(true);
            mLocationClient.setLocationOption(option);
        }
        // Stopping first means a repeated request restarts the single fix instead of overlapping a
        // running one.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * This replaces any pending handler, and the earlier handler then never gets a callback.
     */
    public void requestLocation(IRequestLocationHandle requestLocationHandle){
        this.requestLocationHandle = requestLocationHandle;
        this.startLocation();
    }

    private void onFinishRequestLocation(Map<String,Object> locationData,int errorCode,String errorMessage){
        // A result that arrives with no handler, for example after one was already delivered, is
        // dropped.
        if (this.requestLocationHandle == null){
            return;
        }
        if (errorCode == 0){
            this.requestLocationHandle.onRequestLocationSuccess(locationData);
        }else {
            this.requestLocationHandle.onRequestLocationFail(errorCode,errorMessage);
        }
        // Clearing the handler makes sure each request is answered at most once.
        this.requestLocationHandle = null;
    }
}
