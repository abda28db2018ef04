// Stand-in for Getui's push SDK and its cloud (not served). The device side binds aliases; the
// cloud side, pushToAlias, is how the app's backend, a run or a test pushes a payload: it reaches
// the app's GTIntentService through the intent that Getui's service sends it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    public interface DebugLogger {
        void log(String message);
    }

    /** the action of the app's GTIntentService in its manifest */
    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.service.message";

    private static final PushManager instance = new PushManager();
    private Context context;
    private DebugLogger logger;
    private final Set<String> aliases = new HashSet<>();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDebugLogger(Context context, DebugLogger logger) {
        this.logger = logger;
    }

    private void log(String message) {
        if (logger != null) logger.log(message);
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        log("bindAlias " + alias);
        return aliases.add(alias);
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        log("unBindAlias " + alias);
        return aliases.remove(alias);
    }

    /** cloud side: the intent sent to this device's GTIntentService, or null when the alias is not bound here */
    public synchronized Intent pushToAlias(String alias, byte[] payload) {
        if (context == null || !aliases.contains(alias)) return null;
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra("payload", payload);
        context.startService(intent);
        return intent;
    }
}
