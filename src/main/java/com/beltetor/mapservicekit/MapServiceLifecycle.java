/*
 * Initialises the shared location service with this module's context when the module is created.
 */
package com.beltetor.mapservicekit;

import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule;

/**
 * 地图服务生命周期管理，用于初始化定位服务
 */

public class MapServiceLifecycle extends LifeCycleModule {

    @Override
    public void onCreate() {
        super.onCreate();
        HMapService.getInstance().init(this.context);
    }

}
