/*
 * Lifecycle module that, in its onCreate, reads the debug flag from the application config and
 * passes it with the application context to HGEnvManager.init.
 */
package com.beltetor.finger.tt_env_manager;

import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule;

import org.json.JSONObject;

public class TTLifeCycleModule extends LifeCycleModule {

    @Override
    public void onCreate() {
        super.onCreate();
        initEnv();
    }

    private void initEnv() {
        JSONObject config = getApplicationConfig();

        //默认为发行配置
        boolean debug = false;
        // The flag is read from the flat key "BuildConfig.DEBUG". If the config is null, or the
        // key is missing or not a boolean, the exception is swallowed and debug stays false, so
        // the environment resolves to Release.
        try {
            debug = config.getBoolean("BuildConfig.DEBUG");
        } catch (Exception e) {
            //说明配置文件错误
        }
        HGEnvManager.init(context, debug);
    }

    @Override
    public int getPriority() {
        return 20;
    }
}
