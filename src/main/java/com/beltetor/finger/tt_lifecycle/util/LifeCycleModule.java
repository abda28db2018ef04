/*
 * A base for lifecycle modules that keeps the context and the last config it is given, while every
 * lifecycle callback is empty, so a subclass overrides only the events it needs.
 */
package com.beltetor.finger.tt_lifecycle.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Base module: keeps the application context and config, and does nothing on each callback.
 */
public class LifeCycleModule implements ILifeCycleModule {

    /**
     * Public and set by setApplicationContext; null until that call.
     */
    public Context context;

    /**
     * Holds whatever config was last passed to refreshApplicationConfig; it is null until then,
     * and getApplicationConfig returns it as is.
     */
    private JSONObject applicationConfig;

    @Override
    public void onCreate() {
    }

    @Override
    public int getPriority() {
        // Subclasses that keep this all share priority 10 in the run order.
        return 10;
    }

    @Override
    public void setApplicationContext(Context context) {
        this.context = context;
    }

    @Override
    public void refreshApplicationConfig(JSONObject applicationConfig) {
        this.applicationConfig = applicationConfig;
    }

    public JSONObject getApplicationConfig() {
        return applicationConfig;
    }

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
