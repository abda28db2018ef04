/*
 * Reads device identity: the manufacturer and model come straight from Build, and the ANDROID_ID
 * comes from the secure settings, read through the given context's resolver.
 */
package com.beltetor.finger.thinutil.DeviceUtils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidModel() {
        return Build.MODEL;
    }

    /**
     * The device's ANDROID_ID, or "" where the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
