/*
 * A Flutter Boost container activity that can act as a popup. A "popup" URL parameter, read in
 * onCreate, turns on a custom enter animation and a matching exit animation on back press.
 * loadIntent builds the new-engine intent that FPPageRouter uses to open Flutter pages.
 */
package com.example.flt_plugin_router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.util.HashMap;
import java.util.Map;

public class FPFlutterActivity extends BoostFlutterActivity {
    private boolean popup = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContainerUrlParams() != null) {
            try {
                Object object = getContainerUrlParams().get("popup");
                if (object != null) {
                    // Only a String value is parsed, and "true" in any letter case gives true. A
                    // non-String value throws ClassCastException, which is swallowed, so popup
                    // stays false.
                    popup = Boolean.valueOf((String) object);
                }
            } catch (Exception e) {
            }
        }
        if (popup) {
            overridePendingTransition(R.anim.popup_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        if (popup) {
            this.finish();
            // The transition is overridden after finish() so the popup_out animation replaces the
            // default exit. super.onBackPressed() still runs afterwards for popups.
            overridePendingTransition(android.R.anim.fade_in, R.anim.popup_out);
        }
        super.onBackPressed();
    }

    public static Intent loadIntent(String url, Map<String, String> params, Context context, Class<FPFlutterActivity> activity) {
        if (null == activity) {
            // A null class falls back to this activity, so callers may pass null, as FPPageRouter
            // does.
            activity = FPFlutterActivity.class;
        }
        HashMap<String, String> paramJson = new HashMap<>();
        if (null != params) {
            paramJson.putAll(params);
        }
        // The url is added under "target" last, so it replaces any "target" the caller put in
        // params.
        paramJson.put("target", url);
        return new BoostFlutterActivity.NewEngineIntentBuilder(activity)
                .url(url)
                .params(paramJson)
                .backgroundMode(BoostFlutterActivity.BackgroundMode.opaque)
                .build(context);
    }
}
