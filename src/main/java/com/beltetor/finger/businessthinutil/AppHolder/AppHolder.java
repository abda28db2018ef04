package com.beltetor.finger.businessthinutil.AppHolder;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Holds the application; the top activity comes from utilcode's activity tracking.
 */
public class AppHolder {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The top activity that utilcode's activity tracking holds; null when there is none.
     */
    public static Activity getTopActivity() {
        return ActivityUtils.getTopActivity();
    }

    /**
     * A meta-data value of the application's manifest entry, or null.
     */
    public static String getApplicationMetaData(String key) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
