/*
 * Lifecycle module with priority 15 whose onCreate starts the global notification center after the
 * base class's own onCreate.
 */
package com.cylarel.tuoglobalnotificationcenter;

import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule;

public class TTLifeCycleModule extends LifeCycleModule {

    @Override
    public void onCreate() {
        super.onCreate();
        initTuoNotificationCenter();
    }


    private void initTuoNotificationCenter() {

        TuoNotificationCenter.init();

    }

    @Override
    public int getPriority() {
        return 15;
    }
}
