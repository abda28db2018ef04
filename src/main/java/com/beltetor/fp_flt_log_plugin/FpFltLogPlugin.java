/*
 * Exposes TuoLogUtil's debug, info, warning and error logging and its log upload to Flutter over
 * the "fp_flt_log_plugin" channel, plus a platform version query. Each logging call returns true
 * once TuoLogUtil has been called.
 */
package com.beltetor.fp_flt_log_plugin;

import android.os.Build;

import com.beltetor.tuolog.TuoLogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class FpFltLogPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "fp_flt_log_plugin");
        channel.setMethodCallHandler(new FpFltLogPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (call.method.equals("getPlatformVersion")) {

            // Replies with "Android " followed by the OS release string from
            // Build.VERSION.RELEASE.
            result.success("Android " + Build.VERSION.RELEASE);

        } else if (call.method.equals("tt_log_d")) {

            // The unchecked cast expects a map of strings with the keys "tag" and "message"; a
            // missing key passes null to TuoLogUtil. The info, warning and error calls below
            // expect the same shape.
            Map<String, String> map = (Map<String, String>) call.arguments;
            TuoLogUtil.d(map.get("tag"), map.get("message"));
            result.success(true);

        } else if (call.method.equals("tt_log_i")) {

            Map<String, String> map = (Map<String, String>) call.arguments;
            TuoLogUtil.i(map.get("tag"), map.get("message"));
            result.success(true);

        } else if (call.method.equals("tt_log_w")) {

            Map<String, String> map = (Map<String, String>) call.arguments;
            TuoLogUtil.w(map.get("tag"), map.get("message"));
            result.success(true);

        } else if (call.method.equals("tt_log_e")) {

            Map<String, String> map = (Map<String, String>) call.arguments;
            TuoLogUtil.e(map.get("tag"), map.get("message"));
            result.success(true);

        } else if (call.method.equals("uploadLog")) {

            // uploadLog takes no arguments and returns true as soon as TuoLogUtil.uploadLog
            // returns.
            TuoLogUtil.uploadLog();
            result.success(true);

        } else {
            result.notImplemented();
        }
    }
}
