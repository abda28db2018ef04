/*
 * Hooks the app's plugins to one engine in the listed order, mixing the two registration styles
 * line by line; a plugin's place in this list sets when it is registered relative to the others.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's Flutter plugins on the engine: v2 plugins are added to the engine, v1-only
 * ones go through the shim registrar.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        // Built once and shared: every registrarFor below hands out a registrar over this same
        // engine, keyed by the plugin's full class name, so each key names one plugin.
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        com.example.flt_plugin_router.FltPluginRouterPlugin.registerWith(shimPluginRegistry.registrarFor("com.example.flt_plugin_router.FltPluginRouterPlugin"));
        // The engine calls onAttachedToEngine on the new instance as it is added.
        flutterEngine.getPlugins().add(new beltetor.com.fp_flt_location.FpFltLocationPlugin());
        com.beltetor.fp_flt_account_manager_plugin.FpFltAccountManagerPlugin.registerWith(shimPluginRegistry.registrarFor("com.beltetor.fp_flt_account_manager_plugin.FpFltAccountManagerPlugin"));
        com.beltetor.fp_flt_log_plugin.FpFltLogPlugin.registerWith(shimPluginRegistry.registrarFor("com.beltetor.fp_flt_log_plugin.FpFltLogPlugin"));
        com.example.fp_flt_cache_plugin.FpFltCachePlugin.registerWith(shimPluginRegistry.registrarFor("com.example.fp_flt_cache_plugin.FpFltCachePlugin"));
        com.example.fp_flt_request_plugin.FpFltRequestPlugin.registerWith(shimPluginRegistry.registrarFor("com.example.fp_flt_request_plugin.FpFltRequestPlugin"));
        flutterEngine.getPlugins().add(new com.example.flutter_contact.FlutterContactPlugin());
        flutterEngine.getPlugins().add(new com.example.py_flutter_pay.PyFlutterPayPlugin());
        flutterEngine.getPlugins().add(new com.torrono.image_saver.ImageSaverPlugin());
        flutterEngine.getPlugins().add(new com.torrono.flutter_share.FlutterSharePlugin());
    }
}
