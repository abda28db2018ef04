// Stand-in for Flutter's shim that registers v1 plugins on an engine (the Flutter engine is not served).
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Backs every v1 registrar with the engine's messenger, current activity and permission listeners,
 * ignoring the plugin key.
 */
public class ShimPluginRegistry {
    private final FlutterEngine engine;

    public ShimPluginRegistry(FlutterEngine engine) {
        this.engine = engine;
    }

    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        return new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return engine.getDartExecutor();
            }

            @Override
            public Activity activity() {
                return engine.getActivity();
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                engine.addRequestPermissionsResultListener(listener);
                return this;
            }
        };
    }
}
