package com.beltetor.finger.businessthinutil.DeviceBusinessUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;
import com.blankj.utilcode.util.AppUtils;

/**
 * Device facts sent with each request; each is "" where the device has none.
 */
public class DeviceBusinessUtils {

    public static String getVersionName() {
        return AppUtils.getAppVersionName();
    }

    /**
     * The SIM's operator name.
     */
    public static String getSimInfo() {
        TelephonyManager manager = (TelephonyManager) AppHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The active network's type name, such as WIFI or MOBILE.
     */
    public static String getNetStatusName() {
        ConnectivityManager manager = (ConnectivityManager) AppHolder.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String name = info == null ? null : info.getTypeName();
        return name == null ? "" : name;
    }
}
