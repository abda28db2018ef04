/*
 * All three public helpers show the same short toast with the given message; success, error and
 * normal toasts look alike, since each goes through one private show call.
 */
package com.beltetor.finger.thinutil.ToastUtil;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showSuccessToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showErrorToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showNormalToast(Context context, String msg) {
        show(context, msg);
    }

    private static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
