/*
 * Lifecycle module with priority 20 whose onCreate hands the module's context, cast to
 * Application, to AppHolder.init; a context that is not an Application throws ClassCastException.
 */
package com.beltetor.finger.businessthinutil;

import android.app.Application;

import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;
import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule;

public class TTLifeCycleModule extends LifeCycleModule {

    @Override
    public int getPriority() {
        return 20;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // AppHolder初始化
        initAppHolder();
    }

    public void initAppHolder() {
        AppHolder.init((Application)context);
    }
}
