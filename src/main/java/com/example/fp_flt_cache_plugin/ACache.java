package com.example.fp_flt_cache_plugin;

import android.content.Context;

import com.beltetor.finger.thinutil.FPACache.FPACache;

import java.io.File;

/**
 * The system cache that Dart reads and writes through this plugin.
 */
public class ACache extends FPACache {

    private ACache(File dir) {
        super(dir);
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }
}
