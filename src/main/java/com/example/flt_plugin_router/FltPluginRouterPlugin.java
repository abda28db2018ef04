/*
 * Handles calls on the "flt_plugin_router" channel from Dart. executeAction passes the whole
 * argument map, including "url", to a TRouter service. openUrl asks TRouter to navigate.
 * registerWith also stores the channel in TuoFlutterAppRouterConfig so native code can call into
 * Dart.
 */
package com.example.flt_plugin_router;

import android.os.Build;

import com.cylarel.ttrouter.TRouter;
import com.cylarel.ttrouter.service.ITRouterServiceCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class FltPluginRouterPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flt_plugin_router");
        channel.setMethodCallHandler(new FltPluginRouterPlugin());
        TuoFlutterAppRouterConfig.getInstance().updateChannel(channel);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("executeAction")) {
            Map data = (Map) call.arguments;
            String url = (String) data.get("url");
            // The Dart call is only answered when the service invokes this callback, with the
            // service's map as the reply. If the callback never fires, the Dart future stays
            // pending.
            TRouter.executeService(url, data, new ITRouterServiceCallback() {
                @Override
                public boolean executeServiceCallback(Map callbackData) {
                    result.success(callbackData);
                    return true;
                }
            });
        } else if (call.method.equals("openUrl")) {
            String url = (String) call.arguments;
            TRouter.navigation(url);
            // Replies 1 straight after asking TRouter to navigate, whatever the navigation
            // outcome.
            result.success(1);
        } else {
            result.notImplemented();
        }
    }
}
