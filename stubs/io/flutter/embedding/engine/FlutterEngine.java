// Stand-in for the Flutter engine (not served): it runs no Dart. It registers the app's plugins
// through io.flutter.plugins.GeneratedPluginRegistrant as Flutter does, hands them the activity that
// a container attaches, and passes that activity's permission results on to them.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds each plugin through getPlugins and attaches it to the engine at once, and to the current
 * activity if one is bound. attachToActivity swaps the binding and its ActivityAware callbacks,
 * and permission results go to the v1 listeners, then to the bound activity's.
 */
public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    /** listeners of v1 plugins, kept across activities */
    private final List<RequestPermissionsResultListener> registrarListeners = new ArrayList<>();
    private Binding binding;

    private class Binding implements ActivityPluginBinding {
        final Activity activity;
        final List<RequestPermissionsResultListener> listeners = new ArrayList<>();

        Binding(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            listeners.remove(listener);
        }
    }

    private final PluginRegistry pluginRegistry = plugin -> {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context(), this));
        if (binding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(binding);
        }
    };

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ReflectiveOperationException e) {
            // Flutter only logs a failed registration of the generated plugins, but this throws,
            // so constructing the engine fails.
            throw new IllegalStateException("GeneratedPluginRegistrant failed", e);
        }
    }

    private Context context() {
        return context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        registrarListeners.add(listener);
    }

    public Activity getActivity() {
        return binding == null ? null : binding.activity;
    }

    public void attachToActivity(Activity activity) {
        if (binding != null && binding.activity == activity) return;
        detachFromActivity();
        binding = new Binding(activity);
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(binding);
        }
    }

    public void detachFromActivity() {
        if (binding == null) return;
        binding = null;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<RequestPermissionsResultListener> all = new ArrayList<>(registrarListeners);
        if (binding != null) all.addAll(binding.listeners);
        for (RequestPermissionsResultListener listener : all) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
