/*
 * Static helpers that ask the system about location: whether a GPS or network provider is enabled,
 * and the app-op mode of location operations for the Activity held by FPContextManager. checkOp
 * reads the mode through a reflective call and falls back to AppOpsManagerCompat when that call
 * fails.
 */
package beltetor.com.fp_flt_location.core;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;

import androidx.core.app.AppOpsManagerCompat;

import java.lang.reflect.Method;

import beltetor.com.fp_flt_location.context.FPContextManager;

public class FPLocationServiceUtil {

    /**
     * 描述：判断定位服务（GPS 或网络定位）是否打开.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过gps来定位
        boolean gps = locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 通过网络来定位
        boolean network = locationManager
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    public void loadLocation(ILocationHandler handler) {
        if (!isLocServiceEnable(FPContextManager.getInstance().context())) {
            FPLocationCore.getInstance().getLocationHandler().getLocationFail(12, "permission error");
            return;
        }
    }


    /**
     * Queries op codes 2 and 1 and returns false only if either reports MODE_IGNORED. An error
     * result of -1 counts as not ignored, so below API 19 both calls give -1 and the result is
     * true.
     */
    public static boolean checkLocationPermission() {
        int gpsMode = checkOp(FPContextManager.getInstance().context(), 2, AppOpsManager.OPSTR_FINE_LOCATION);
        int fineMode = checkOp(FPContextManager.getInstance().context(), 1, AppOpsManager.OPSTR_FINE_LOCATION);
        return (gpsMode != AppOpsManager.MODE_IGNORED) && (fineMode != AppOpsManager.MODE_IGNORED);
    }

    public static int checkOp(Context context, int op, String opName) {
        //检查是否具有相应权限的方法
        //参数：上下文、操作码、操作名（反射失败时用于 noteOp）
        //return：判断权限的状态(AppOpsManager.MODE_ALLOWED(允许) 、AppOpsManager.MODE_ERRORED(拒绝)、AppOpsManager.MODE_DEFAULT(询问))
        if (Build.VERSION.SDK_INT >= 19) {
            Object localAppOpsMgr = context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsClass = localAppOpsMgr.getClass();
            try {
                // Looks up the hidden checkOp(int, int, String) on the service's runtime class and
                // calls it with the caller's uid from Binder and the package name. Any exception
                // from the lookup or the call falls through to the fallback below.
                Method checkOpNoThrowMethod = appOpsClass.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                return (Integer) checkOpNoThrowMethod.invoke(localAppOpsMgr, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The fallback uses the op name instead of the number, and noteOp also records
                    // the access.
                    return AppOpsManagerCompat.noteOp(
                            context,
                            opName,
                            context.getApplicationInfo().uid,
                            context.getPackageName());
                } else {
                    // -1 signals that no mode could be read.
                    return -1;
                }
            }
        }
        return -1;
    }

}
