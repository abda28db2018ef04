/*
 * Finds ILifeCycleModule implementations through ServiceLoader, orders them by priority and
 * forwards each application and activity callback to every module in that order. The singleton is
 * created lazily by the holder class. init fills the list once; until it runs, every forwarding
 * method loops over an empty list and does nothing. TTApplication drives the calls in this order:
 * init, then context, then config, then onCreate, so modules hold both the context and the config
 * before their onCreate runs.
 */
package com.beltetor.finger.tt_lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.beltetor.finger.tt_lifecycle.util.ILifeCycleModule;

import java.util.ArrayList;
import java.util.ServiceLoader;

import org.json.JSONObject;

/**
 * Android application 生命周期托管
 */
public class TTLifecycleManager {

    private static class SingletonLoader {
        private static final TTLifecycleManager INSTANCE = new TTLifecycleManager();
    }

    //生命周期列表
    private ArrayList<ILifeCycleModule> lifeCycleArray = new ArrayList<ILifeCycleModule>();

    //是否实例化
    private boolean initialized = false;

    private TTLifecycleManager() {}

    public static TTLifecycleManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * The flag turns repeated calls into no-ops, so the modules are loaded and added only once
     * rather than duplicated.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        lifeCycleArray.addAll(getLifeCycleArray());
    }

    /**
     * Modules run one after another in sorted order, so a higher-priority module's onCreate
     * finishes before the next one starts.
     */
    public void onCreate() {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onCreate();
        }
    }

    public void setApplicationContext(Context context) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.setApplicationContext(context);
        }
    }

    public void setApplicationConfig(JSONObject applicationConfig) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.refreshApplicationConfig(applicationConfig);
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onActivityStarted(Activity activity) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onActivityStarted(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onActivityPaused(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onActivityStopped(activity);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onActivitySaveInstanceState(activity, outState);
        }
    }

    public void onActivityDestroyed(Activity activity) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.onActivityDestroyed(activity);
        }
    }

    public void attachBaseContext(Context base) {
        for (ILifeCycleModule module : lifeCycleArray) {
            module.attachBaseContext(base);
        }
    }

    private ArrayList<ILifeCycleModule> getLifeCycleArray() {
        // ServiceLoader creates each provider registered for ILifeCycleModule through its
        // no-argument constructor while the loop below iterates.
        ServiceLoader<ILifeCycleModule> serviceLoader = ServiceLoader.load(ILifeCycleModule.class);
        ArrayList<ILifeCycleModule> array = new ArrayList<>();
        for (ILifeCycleModule module : serviceLoader) {
            array.add(module);
        }
        sort(array);
        return array;
    }

    //优先级排序
    private void sort(ArrayList<ILifeCycleModule> array) {
        for (int i = 0; i < array.size(); i++) {
            for (int j = 0; j < array.size() - 1; j++) {
                ILifeCycleModule i1 = array.get(i);
                ILifeCycleModule i2 = array.get(j);
                // A negative priority counts as 10. Whenever the module at i has a higher
                // effective priority than the one at j, the two swap, which pushes higher values
                // toward the front. For priorities [5, 20], the step i=1, j=0 finds 20 > 5 and
                // swaps them to [20, 5]. Tracing [1, 2, 3] the same way ends as [3, 2, 1].
                if ((i1.getPriority() >= 0 ? i1.getPriority() : 10) > (i2.getPriority() >= 0 ? i2.getPriority() : 10)) {
                    array.set(i, i2);
                    array.set(j, i1);
                }
            }
        }
    }
}
