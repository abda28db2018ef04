/*
 * Decides whether a location fix can be requested, starts it, and reports each outcome to the
 * handler stored in FPLocationCore. startLocation either loads directly or asks the user for
 * permission. The Activity must forward its permission result to onRequestPermissionsResult, which
 * resumes the same path. loadLocation checks that a provider is on before asking HMapService.
 */
package beltetor.com.fp_flt_location.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.beltetor.mapservicekit.HMapService;
import com.beltetor.mapservicekit.handle.IRequestLocationHandle;

import java.util.Map;

import beltetor.com.fp_flt_location.context.FPContextManager;

public class FPLocationPermission {

    /**
     * From API 23 on, the dialog appears only when neither fine nor coarse location is granted,
     * and it asks for fine location only. Either grant alone goes straight to loadLocation.
     */
    public void startLocation(){
        //如果版本小于6.0，则默认授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FPLocationServiceUtil.checkLocationPermission();
            loadLocation();
        } else {
            //Android6.0之后需要动态判断权限
            if (ActivityCompat.checkSelfPermission(FPContextManager.getInstance().context(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(FPContextManager.getInstance().context(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //缺权限，弹出权限申请框（系统会将权限申请结果返回 Activity#onRequestPermissionsResult）
                ActivityCompat.requestPermissions(FPContextManager.getInstance().context(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        10086);
            } else {
                // 权限齐了直接业务代码部分
                loadLocation();
            }
        }
    }

    private void loadLocation() {
        // Fails with code 12 when neither the GPS nor the network provider is enabled, before any
        // request is made.
        if (!FPLocationServiceUtil.isLocServiceEnable(FPContextManager.getInstance().context())) {
            FPLocationCore.getInstance().getLocationHandler().getLocationFail(12, "unSupport");
            return;
        }
        HMapService.getInstance().requestLocation(new IRequestLocationHandle() {
            @Override
            public void onRequestLocationSuccess(Map<String, Object> resultMap) {
                FPLocationCore.getInstance().getLocationHandler().getLocationSuccess(resultMap);
            }

            @Override
            public void onRequestLocationFail(int errorCode, String message) {
                FPLocationCore.getInstance().getLocationHandler().getLocationFail(errorCode, message);
            }
        });

    }

    /**
     * Returns true only for request code 10086, meaning the result was consumed here, and false
     * otherwise so the caller can handle it. Only the first grant result is checked, and an empty
     * array counts as denied.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10086) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限申请结果为允许，执行业务方法
                loadLocation();
            } else {
                //权限申请不通过
                FPLocationCore.getInstance().getLocationHandler().getLocationFail(12, "permission error");

            }
            return true;
        }
        return false;
    }
}
