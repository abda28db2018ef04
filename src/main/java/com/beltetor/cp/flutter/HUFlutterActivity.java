/*
 * Opens a Flutter page inside the FPFlutterActivity container under the route "/flutter/basic".
 * The page name and a JSON parameter string arrive as @Autowired intent extras and are handed back
 * through the getContainerUrl and getContainerUrlParams overrides; onCreate also turns on light
 * status-bar mode.
 */
package com.beltetor.cp.flutter;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.example.flt_plugin_router.FPFlutterActivity;
import com.beltetor.cp.chat.util.HySystemUtil;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/flutter/basic")
public class HUFlutterActivity extends FPFlutterActivity {

    @Autowired
    public String pageName;
    @Autowired
    public String params;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        HySystemUtil.Companion.setStatusBarLightMode(this, true);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public Map getContainerUrlParams() {
        Map param = new HashMap();
        try {
            // Parses the JSON text and casts it to a Map; for "[1]" the cast throws and, like a
            // parse error, is caught, leaving the empty HashMap as the result.
            param = (Map) JSON.parse(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public String getContainerUrl() {
        return pageName;
    }
}
