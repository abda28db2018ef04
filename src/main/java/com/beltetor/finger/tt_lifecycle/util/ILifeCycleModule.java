package com.beltetor.finger.tt_lifecycle.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A module that TTLifecycleManager loads through ServiceLoader and runs with the application.
 */
public interface ILifeCycleModule {

    void onCreate();

    /**
     * Higher runs first; a negative value counts as 10.
     */
    int getPriority();

    void setApplicationContext(Context context);

    void refreshApplicationConfig(JSONObject applicationConfig);

    void attachBaseContext(Context base);

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
