/*
 * An FPACache over the "GlobalCache" folder of the cache dir; each get makes a new instance, but
 * all instances share that folder's files.
 */
package com.cylarel.bclocalconfig.cache;

import android.app.Application;

import com.beltetor.finger.thinutil.FPACache.FPACache;

import java.io.File;

/**
 * The app-wide string cache of the local config.
 */
public class GlobalCache extends FPACache {

    private GlobalCache(File dir) {
        super(dir);
    }

    public static GlobalCache get(Application application) {
        return new GlobalCache(new File(application.getCacheDir(), "GlobalCache"));
    }
}
