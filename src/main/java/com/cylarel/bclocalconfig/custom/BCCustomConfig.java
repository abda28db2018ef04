/*
 * Keeps a process-wide key/value map that is loaded once from the GlobalCache entry "config" (a
 * JSON object) and written back as JSON after every update. init must run before getInstance
 * returns anything; reads are served from the in-memory map only, and each write replaces the
 * whole cached JSON string.
 */
package com.cylarel.bclocalconfig.custom;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.cylarel.bclocalconfig.cache.GlobalCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地配置管理
 */
public class BCCustomConfig {

    private static BCCustomConfig config;  //单例
    private HashMap localMap; //本地格式map
    private GlobalCache cache;

    private static boolean HAS_INIT = false;

    /**
     * Any failure while reading or parsing the cached JSON, including a missing entry, leaves an
     * empty map, so a corrupt cache starts empty rather than failing. The final null check keeps
     * localMap non-null for every later call.
     */
    private BCCustomConfig(Application application) {
        try {
            cache = GlobalCache.get(application);
            String value = cache.getAsString("config");
            Map map = (Map) JSON.parse(value);
            localMap = new HashMap<>();
            if (map != null) {
                localMap.putAll(map);
            }
        } catch (Exception e) {
            localMap = new HashMap();
        }
        if (localMap == null) {
            localMap = new HashMap();
        }
    }

    /**
     * 初始化
     * @param application
     */
    public static void init(Application application) {
        if (HAS_INIT) {
            return;
        }
        // Later calls to init are ignored, so the first Application passed in decides which cache
        // is used.
        config = new BCCustomConfig(application);
        HAS_INIT = true;
    }

    /**
     * 获取单例，未初始化时返回null
     * @return
     */
    public static BCCustomConfig getInstance() {
        if (!HAS_INIT) {
            return null;
        }
        return config;
    }

    /**
     * 设置本地对饮key的值
     *
     * @param key
     * @param value
     */
    public void updateValueForKey(String key, Object value) {
        // A null key or value is dropped without touching the cache, so a key cannot be removed by
        // passing null.
        if (key == null || value == null) return;
        localMap.put(key, value);
        // Writing after each put re-serializes the full map; a save failure is only printed, so
        // memory and cache can then differ until the next successful save.
        saveConfig();
    }

    private void saveConfig() {
        try {
            String value = JSON.toJSONString(localMap);
            cache.put("config", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据key获取本地对应的值
     *
     * @param key
     * @return
     */
    public Object valueForKey(String key) {
        // Values come back as fastjson parsed them, so a number stored before a restart may come
        // back as a different numeric type.
        if (key == null) return null;
        return localMap.get(key);
    }

}
