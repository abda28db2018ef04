/*
 * Wraps ARouter so callers can navigate by URL string, by a parameter map, or call a routed
 * service by path. init sets up ARouter once and records the Application context and debug flag;
 * setup supplies the scheme that navigation(Map) puts in front of the "target" value. Every
 * string-URL navigation first passes through the optional degrade service, then build turns it
 * into an ARouter Postcard and a private _navigation overload runs it. The callbacks only log, and
 * only in debug mode. executeService skips the degrade step and resolves an ITRouterActionService
 * directly from the path.
 */
package com.cylarel.ttrouter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cylarel.ttrouter.service.ITRouterActionService;
import com.cylarel.ttrouter.service.ITRouterDegradeService;
import com.cylarel.ttrouter.service.ITRouterServiceCallback;

import java.util.Map;

public class TRouter {
    private static TRouter instance = null;

    private static boolean debug = false;
    private static Context context;
    private static String scheme;
    private static String host;
    /**
     * When set, it may rewrite every URL given to navigation(String) and navigation(String,
     * Activity, int), including URLs that navigation(Map) builds, before ARouter sees them.
     */
    private static ITRouterDegradeService service;
    private static boolean HAS_INIT = false;

    public static void setService(ITRouterDegradeService degradeService) {
        service = degradeService;
    }


    /**
     * context, debug and the lifecycle callback are set on every call; only ARouter.init and its
     * debug switches are guarded by HAS_INIT.
     */
    public static void init(Application application, boolean isDebug) {
        context = application;
        debug = isDebug;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Lets ARouter fill the injected fields of each activity as it is created, before
                // the activity's own code reads them.
                ARouter.getInstance().inject(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        if (!HAS_INIT) {
            if (isDebug) {
                ARouter.openDebug();
                ARouter.openLog();
            }

            ARouter.init(application);
            HAS_INIT = true;
        }
        // Creates the singleton now, so later static calls reuse it.
        getInstance();
    }

    /**
     * scheme must be set before navigation(Map) is used, because that method puts it in front of
     * every URL it builds.
     */
    public static void setup(String scheme, String host) {
        TRouter.scheme = scheme;
        TRouter.host = host;
    }

    public static TRouter getInstance() {
        if (instance == null) {
            synchronized (TRouter.class) {
                if (instance == null) {
                    instance = new TRouter();
                }
            }
        }
        return instance;
    }

    public static Object navigation(String url) {
        if (service != null) {
            url = service.degradeUrl(url);
        }
        // Runs with the Application context stored by init, so init must come first. Returns
        // whatever ARouter's navigation returns.
        return getInstance()._navigation(getInstance().build(url));
    }

    /**
     * Opens the target for a result; requestCode is returned to activity.
     */
    public static void navigation(String url, Activity activity, int requestCode) {
        if (service != null) {
            url = service.degradeUrl(url);
        }

        getInstance()._navigation(getInstance().build(url), activity, requestCode);
    }

    public static Object navigation(Map<String, Object> params) {

        // The map must carry a non-empty "target" String; otherwise the call returns null before
        // anything is logged or built.
        String target = (String) params.get("target");


        if (target == null || target.length() == 0) {
            return null;
        }

        if (debug) {
            Log.d("[TRouter]", params.toString());
        }

        String url = scheme + "://" + target;

        int index = 0;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The first entry gets "?" and later entries get "&"; values are URI-encoded and keys
            // are not. Parameter order follows the map's iteration order.
            if (index == 0) {
                url += "?" + entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue()));
            } else {
                url += "&" + entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue()));
            }
            index++;
        }

        // Going through navigation(String) makes the degrade service apply to map-based navigation
        // too.
        return TRouter.navigation(url);
    }

    private Object _navigation(Postcard card) {
        // The Postcard is started with the Application context, not an Activity.
        Object result = card.navigation(TRouter.context, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                if (debug) {
                    Log.d("[TRouter]", "page Arrival" + postcard.toString());
                }
            }

            @Override
            public void onFound(Postcard postcard) {
                super.onFound(postcard);

            }

            @Override
            public void onLost(Postcard postcard) {
                if (debug) {
                    Log.d("[TRouter]", "page onLost" + postcard.toString());
                }
                super.onLost(postcard);
            }
        });
        return result;
    }

    private void _navigation(Postcard card, Activity activity, int requestCode) {
        // Starts for a result from the given activity, so the result comes back to that activity
        // with requestCode.
        card.navigation(activity, requestCode, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                if (debug) {
                    Log.d("[TRouter]", "page Arrival" + postcard.toString());
                }
            }

            @Override
            public void onFound(Postcard postcard) {
                super.onFound(postcard);

            }

            @Override
            public void onLost(Postcard postcard) {
                if (debug) {
                    Log.d("[TRouter]", "page onLost" + postcard.toString());
                }
                super.onLost(postcard);
            }
        });
    }

    /**
     * Both branches hand ARouter a parsed Uri, so the url string is never passed to ARouter as a
     * plain path.
     */
    private Postcard build(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return ARouter.getInstance().build(Uri.parse(url));
        }

        return ARouter.getInstance().build(uri);

    }

    public static boolean executeService(String url, Map dic, ITRouterServiceCallback callback) {
        return TRouter.getInstance()._executeService(url, dic, callback);
    }

    private boolean _executeService(String url, Map dic, ITRouterServiceCallback callback) {

        if (url == null) {
            return false;
        }
        //从url中找到响应的实现类
        ITRouterActionService actionService = (ITRouterActionService) ARouter.getInstance().build(url).navigation();
        if (actionService == null) {
            return false;
        }
        // Wraps the caller's callback so that the action always receives a non-null callback; with
        // no caller callback, the wrapper reports true.
        return actionService.executeAction(dic, new ITRouterServiceCallback() {
            @Override
            public boolean executeServiceCallback(Map _dic) {
                if (callback != null) {
                    return callback.executeServiceCallback(_dic);
                } else {
                    return true;
                }
            }
        });
    }
}
