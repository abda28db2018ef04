// Stand-in for QQ's open SDK (not served; QQ's sign-in and share service is not rebuilt). A share
// goes to the QQ app for a result, as the SDK does; with no QQ app installed it answers an error
// through the listener. The QQ app's answer comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_SHARE = 10100;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    private void send(Activity activity, String action, Bundle params, IUiListener listener) {
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appId", appId);
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "com.tencent.mobileqq.SHARE_TO_QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "com.tencent.mobileqq.SHARE_TO_QZONE", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "com.tencent.mobileqq.PUBLISH_TO_QZONE", params, listener);
    }

    /**
     * A share's plain answer (RESULT_OK or RESULT_CANCELED) from the QQ app; its own result codes
     * are left to handleResultData. False for what is not the SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE || (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED)) return false;
        handleResultData(data, listener);
        return true;
    }

    /** the QQ app answers with "result": "complete", "cancel" or "error" and its "response" */
    public static void handleResultData(Intent data, IUiListener listener) {
        String result = data == null ? null : data.getStringExtra("result");
        if ("complete".equals(result)) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("response")));
            } catch (Exception e) {
                listener.onComplete(new JSONObject());
            }
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMessage"), null));
        } else {
            listener.onCancel();
        }
    }
}
