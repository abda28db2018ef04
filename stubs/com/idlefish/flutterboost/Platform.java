// Stand-in for FlutterBoost 1.x's Platform (FlutterBoost is not served): what the app tells it.
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;

import io.flutter.embedding.android.FlutterView;

import java.util.Map;

public abstract class Platform {
    public abstract Application getApplication();

    public abstract void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts);

    public abstract int whenEngineStart();

    public abstract FlutterView.RenderMode renderMode();

    public abstract String initialRoute();

    public abstract String dartEntrypoint();

    public abstract boolean isDebug();
}
