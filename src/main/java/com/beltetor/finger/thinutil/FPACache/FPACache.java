/*
 * Keeps each string value as a UTF-8 file in one folder under the app's cache dir, and the
 * protected constructor lets subclasses choose that folder. Write failures are printed, not
 * thrown, and a read of a missing file returns null.
 */
package com.beltetor.finger.thinutil.FPACache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A string cache kept as one file a key in a folder of the app's cache dir.
 */
public class FPACache {

    private final File dir;

    protected FPACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static FPACache get(Context context) {
        return get(context, "FPACache");
    }

    public static FPACache get(Context context, String cacheName) {
        return new FPACache(new File(context.getCacheDir(), cacheName));
    }

    private File file(String key) {
        // The file is named by the key's hashCode, so two keys with equal hashes share one file,
        // and the later put overwrites the earlier.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try {
            Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the key was never put, or was removed.
     */
    public String getAsString(String key) {
        try {
            return new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // False when no file existed for the key.
        return file(key).delete();
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
