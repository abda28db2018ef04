// Stand-in for FlutterBoost 1.x (not served; it hosts Flutter pages in native containers). It runs
// no Dart: it starts the stand-in engine when the first activity is created, and answers the Dart
// side's "openPage" call on channel "flutter_boost" through Platform.openContainer.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

public class FlutterBoost {
    public static class ConfigBuilder {
        public static final int ANY_ACTIVITY_CREATED = 1;
    }

    private static final FlutterBoost instance = new FlutterBoost();
    private Platform platform;
    private FlutterEngine engine;

    public static FlutterBoost instance() {
        return instance;
    }

    /** null until the engine has started */
    public FlutterEngine engineProvider() {
        return engine;
    }

    public void init(Platform platform) {
        this.platform = platform;
        platform.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // FlutterBoost also starts the engine inside init when whenEngineStart gives
                // IMMEDIATELY; this stub starts it only here or through an explicit
                // doInitialFlutter call.
                if (platform.whenEngineStart() == ConfigBuilder.ANY_ACTIVITY_CREATED) doInitialFlutter();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** starts the engine once */
    public void doInitialFlutter() {
        if (engine != null) return;
        engine = new FlutterEngine(platform.getApplication());
        engine.getDartExecutor().setMessageHandler("flutter_boost", (call, result) -> {
            if (!"openPage".equals(call.method)) {
                result.notImplemented();
                return;
            }
            Map<String, Object> urlParams = call.argument("urlParams");
            Map<String, Object> exts = call.argument("exts");
            Context context = engine.getActivity() != null ? engine.getActivity() : platform.getApplication();
            platform.openContainer(context, call.argument("url"), urlParams == null ? new HashMap<>() : urlParams, 0,
                    exts == null ? new HashMap<>() : exts);
            result.success(true);
        });
    }
}
