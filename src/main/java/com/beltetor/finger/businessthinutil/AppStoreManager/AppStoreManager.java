package com.beltetor.finger.businessthinutil.AppStoreManager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;

public class AppStoreManager {

    /**
     * Opens appPkg's page in the market app marketPkg, or in any market app when marketPkg is
     * empty. Nothing opens when no market app is installed.
     */
    public static void launchAppDetail(String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppHolder.getApplication().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
