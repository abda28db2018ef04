// Stand-in for FlutterBoost 1.x's container activity (FlutterBoost is not served). It draws no
// Flutter page: it shows a plain view naming its page URL, and hands itself to the engine's plugins
// while it is in front.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

public class BoostFlutterActivity extends Activity {
    public enum BackgroundMode { opaque, transparent }

    public static class NewEngineIntentBuilder {
        private final Class<? extends BoostFlutterActivity> activityClass;
        private String url = "";
        private HashMap<String, ?> params = new HashMap<>();
        private BackgroundMode backgroundMode = BackgroundMode.opaque;

        public NewEngineIntentBuilder(Class<? extends BoostFlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public NewEngineIntentBuilder params(Map<String, ?> params) {
            this.params = new HashMap<>(params);
            return this;
        }

        public NewEngineIntentBuilder backgroundMode(BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra("url", url)
                    .putExtra("params", params)
                    .putExtra("background_mode", backgroundMode.name());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterBoost.instance().doInitialFlutter();
        TextView page = new TextView(this);
        page.setText(getContainerUrl());
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlutterEngine engine = FlutterBoost.instance().engineProvider();
        if (engine != null) engine.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        FlutterEngine engine = FlutterBoost.instance().engineProvider();
        if (engine != null && engine.getActivity() == this) engine.detachFromActivity();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FlutterEngine engine = FlutterBoost.instance().engineProvider();
        if (engine != null) engine.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * FlutterBoost gives an empty string when the intent has no url extra, and an empty map from
     * getContainerUrlParams when it has no params extra; this stub gives null in both cases.
     */
    public String getContainerUrl() {
        return getIntent().getStringExtra("url");
    }

    public Map getContainerUrlParams() {
        return (Map) getIntent().getSerializableExtra("params");
    }
}
