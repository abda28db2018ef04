/*
 * Application base class that feeds Android's application and activity callbacks into
 * TTLifecycleManager. It registers itself as the ActivityLifecycleCallbacks, so every activity
 * event reaches the modules unchanged. On create it loads the modules, gives them the application
 * context and a JSON config, then calls their onCreate. The config comes from applicationConfig,
 * which by default parses the tt-config.json asset and may be null.
 */
package com.beltetor.finger.tt_lifecycle.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.beltetor.finger.tt_lifecycle.TTLifecycleManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * application托管类
 */
public class TTApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String config = "tt-config.json";

    @Override
    public void onCreate() {
        super.onCreate();
        //生命周期
        this.registerActivityLifecycleCallbacks(this);
        //初始化生命周期管理类
        TTLifecycleManager.getInstance().init();
        //设置上下文
        TTLifecycleManager.getInstance().setApplicationContext(super.getApplicationContext());
        //设置配置文件
        TTLifecycleManager.getInstance().setApplicationConfig(applicationConfig());
        //创建
        TTLifecycleManager.getInstance().onCreate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        TTLifecycleManager.getInstance().onActivityCreated(activity, bundle);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        TTLifecycleManager.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TTLifecycleManager.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TTLifecycleManager.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TTLifecycleManager.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        TTLifecycleManager.getInstance().onActivitySaveInstanceState(activity, bundle);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        TTLifecycleManager.getInstance().onActivityDestroyed(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TTLifecycleManager.getInstance().attachBaseContext(base);
    }

    //默认读取本地config文件，子类可复写
    protected JSONObject applicationConfig() {
        return local();
    }

    private JSONObject local() {
        try {
            // Opens the asset and decodes it as UTF-8; a missing asset throws IOException here.
            InputStreamReader inputReader = new InputStreamReader(getAssets().open(config), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder result = new StringBuilder();
            // readLine strips line terminators, so the text given to JSONObject is the file with
            // its lines joined together.
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            inputReader.close();
            bufReader.close();
            return new JSONObject(result.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after any caught I/O or parse error, so callers get null rather than an
        // exception.
        return null;
    }


}
