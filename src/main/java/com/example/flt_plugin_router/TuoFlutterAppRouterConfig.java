/*
 * Holds the plugin's method channel for the whole process so native code can call into Dart.
 * updateChannel must run, through plugin registration, before openURLFromFlutter.
 */
package com.example.flt_plugin_router;

import io.flutter.plugin.common.MethodChannel;

public class TuoFlutterAppRouterConfig {

    private static TuoFlutterAppRouterConfig instance;
    private MethodChannel channel;

    public static TuoFlutterAppRouterConfig getInstance() {
        if (instance == null) {
            synchronized (TuoFlutterAppRouterConfig.class) {
                if (instance == null) {
                    instance = new TuoFlutterAppRouterConfig();
                }
            }
        }
        return instance;
    }

    public void updateChannel(MethodChannel channel) {
        this.channel = channel;
    }

    public void openURLFromFlutter(Object arguments) {
        // Sends the arguments to the Dart method "channel" without waiting for a reply. It throws
        // NullPointerException if no channel is set.
        channel.invokeMethod("channel", arguments, null
        );
    }

}
