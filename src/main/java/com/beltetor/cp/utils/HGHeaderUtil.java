/*
 * Assembles the common HTTP request headers from device, account, network and tracking data. The
 * Authorization value comes from HGAuthorization, and the channel is URL-encoded by
 * HGHttpSignUtil. headerJson serialises the same map as a JSON object string, and userAgent builds
 * a separate user-agent string with a different prefix.
 */
package com.beltetor.cp.utils;

import android.os.Build;

import com.beltetor.finger.businessthinutil.AccountManager.AccountManager;
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;
import com.beltetor.finger.businessthinutil.DeviceBusinessUtils.DeviceBusinessUtils;
import com.beltetor.finger.thinutil.DeviceUtils.DeviceUtils;
import com.beltetor.tttrack.TTTrackUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述: Header 辅助类
 */
public class HGHeaderUtil {

    public static Map<String, String> header() {
        Map<String, String> header = new HashMap<>();
        String manufacturer = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getAndroidModel();
        // Spaces are removed, so a model such as "A B1" is sent as "AB1".
        model = model.replace(" ", "");
        String deviceId = DeviceUtils.getDeviceId(AppHolder.getApplication());
        // Stays "0" if reading the user id throws, since the exception is swallowed.
        String uid = "0";
        try {
            uid = String.valueOf(AccountManager.getInstance().getUserId());
        } catch (Exception e) {
        }
        String carrier = DeviceBusinessUtils.getSimInfo();
        String netEnv = DeviceBusinessUtils.getNetStatusName();
        String isFirst = UtilsSensorsData.isFirstDay();
        String anonymousId = TTTrackUtil.getAnonymousId();
        // A null anonymous id is sent as an empty string so the header is still present.
        if(anonymousId==null){
            anonymousId = "";
        }

        header.put("Authorization", HGAuthorization.authorization());
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        //User-Agent
        String agentString = "penyucp/" + DeviceBusinessUtils.getVersionName()+" (Android "+Build.VERSION.RELEASE+"; "+manufacturer+";)" ;
        header.put("User-Agent", agentString);
        header.put("manufacturer", manufacturer);
        header.put("model", model);
        header.put("did", deviceId);
        header.put("uid", uid);
        header.put("carrier", carrier);
        header.put("netEnv", netEnv);
        header.put("is-first-day", isFirst);
        header.put("anonymous-id", anonymousId);
        header.put("Accept-Language", "in-ID");
        String channel = AppHolder.getApplicationMetaData("APP_CHANNEL");
        // Encoded in form-urlencoded UTF-8, so spaces become + and non-ASCII characters become
        // percent escapes.
        header.put("channel", HGHttpSignUtil.encodeUrlString(channel));

        return header;
    }

    public static String headerJson() {
        // Each call rebuilds the map, so the JSON reflects login and network state at call time.
        JSONObject header = new JSONObject(HGHeaderUtil.header());
        return header.toString();
    }

    public static String userAgent(){
        String manufacturer = DeviceUtils.getManufacturer();
        // Uses the penyu prefix, unlike the penyucp prefix in the User-Agent header built above.
        return "penyu/" + DeviceBusinessUtils.getVersionName()+" (Android "+Build.VERSION.RELEASE+"; "+manufacturer+";)";
    }
}
