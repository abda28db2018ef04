/*
 * Keeps one process-wide environment choice (Debug, Preview or Release) and persists it in an
 * FPACache store named "hg-env" under the key "hg-env-type". init must run first, because it
 * creates the cache and restores the env from the stored code, which setEnv later overwrites.
 * Before init, getEnv returns null and setEnv has no cache to write to.
 */
package com.beltetor.finger.tt_env_manager;

import android.content.Context;

import com.beltetor.finger.thinutil.FPACache.FPACache;

/**
 * 1）线上环境 Release
 * 2）测试环境 Debug
 */
public class HGEnvManager {

    public HGEnv getEnv() {
        return env;
    }

    /**
     * Writes the code before updating the field, so the choice survives restarts: Debug is "1",
     * Release "2", Preview "3", and a null argument "4".
     */
    public void setEnv(HGEnv env) {

        //第一步：设置
        if (env == HGEnv.Debug) {
            cache.put("hg-env-type", "1");
        } else if (HGEnv.Release == env) {
            cache.put("hg-env-type", "2");
        } else if (HGEnv.Preview == env) {
            cache.put("hg-env-type", "3");
        } else {
            cache.put("hg-env-type", "4");
        }
        this.env = env;
    }

    private FPACache cache;

    private HGEnv env;

    private HGEnvManager() {

    }

    public static void init(Context context, boolean isDebug) {

        //第一步：初始化缓存实例
        getManager().cache = FPACache.get(context, "hg-env");

        //第二步：当前值为空
        String value = getManager().cache.getAsString("hg-env-type");
        if (value == null) {
            getManager().env = isDebug ? HGEnv.Debug : HGEnv.Release;
        } else {

            //第三步：使用缓存值
            if (!isDebug) {
                getManager().env = HGEnv.Release;
                return;
            }
            // A stored "4" or any unknown code matches none of these branches, so env keeps its
            // previous value.
            if (value.equals("1")) {
                getManager().env = HGEnv.Debug;
            }
            if (value.equals("2")) {
                getManager().env = HGEnv.Release;
            }
            if (value.equals("3")) {
                getManager().env = HGEnv.Preview;
            }
        }
    }

    private static HGEnvManager manager;

    public static HGEnvManager getManager() {
        if (manager == null) {
            manager = new HGEnvManager();
        }
        return manager;
    }
}
