/*
 * Adapts HUBasicLifecycle to the lifecycle module framework: on create it copies the module's
 * context into the delegate, then calls the delegate's onCreate, and it reports a fixed priority.
 */
package com.beltetor.cp.lifecycle;

import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule;

public class HUBasicJavaLifecycle extends LifeCycleModule {

    private HUBasicLifecycle lifecycle = new HUBasicLifecycle();

    @Override
    public void onCreate() {
        super.onCreate();
        lifecycle.context = context;
        lifecycle.onCreate();
    }

    @Override
    public int getPriority() {
        return 20;
    }
}
