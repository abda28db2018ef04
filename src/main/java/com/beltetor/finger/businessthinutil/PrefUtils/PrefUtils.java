/*
 * Reads, writes and removes strings in one private SharedPreferences file, fetched anew from
 * AppHolder's application on each call, so AppHolder.init must run before any of these.
 */
package com.beltetor.finger.businessthinutil.PrefUtils;

import android.content.SharedPreferences;

import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;

/**
 * The app's string preferences.
 */
public class PrefUtils {

    private static SharedPreferences preferences() {
        return AppHolder.getApplication().getSharedPreferences("PrefUtils", 0);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply writes to disk later, but getString sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    public static void removeKey(String key) {
        preferences().edit().remove(key).apply();
    }
}
