/*
 * On create, copies the module's context into an HUNetworkLifecycle and forwards onCreate to it;
 * getPriority is not overridden here.
 */
package com.beltetor.cp.lifecycle;

import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule;

public class HUNetworkJavaLifecycle extends LifeCycleModule {

    private HUNetworkLifecycle lifecycle = new HUNetworkLifecycle();

    @Override
    public void onCreate() {
        super.onCreate();
        lifecycle.context = context;
        lifecycle.onCreate();
    }
}
