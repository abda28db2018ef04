/*
 * Sets up Flutter Boost once for the process and decides how each page open is served.
 * setApplication and setIfpRegisterInterface must be called before init: the constructor calls
 * registerWith at once, and the Platform reads the application field. openContainer opens an
 * FPFlutterActivity only when params holds Boolean true under "flutter". Any other request goes to
 * TRouter as a map with the url added under "target".
 */
package com.example.flt_plugin_router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.Platform;
import com.cylarel.ttrouter.TRouter;

import io.flutter.embedding.android.FlutterView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FPPageRouter {
    private static FPPageRouter sInstance;
    public static IFPPageRouterRoot pageRoot;

    private static WeakReference<Activity> sRef;
    private static String appInitialRoute;
    private static Application application;
    private static IFPRegisterInterface ifpRegisterInterface;

    public static void setIfpRegisterInterface(IFPRegisterInterface ifpRegisterInterface) {
        FPPageRouter.ifpRegisterInterface = ifpRegisterInterface;
    }

    public static void setApplication(Application application) {
        FPPageRouter.application = application;
    }

    /**
     * Only the first call takes effect, so a later initialRoute is ignored. The lock keeps two
     * threads from both building the router.
     */
    public static synchronized void init(String initialRoute) {
        if (sInstance == null) {
            sInstance = new FPPageRouter(initialRoute);
        }
    }

    private FPPageRouter(String initialRoute) {
        appInitialRoute = initialRoute;
        Platform platform = new Platform() {
            @Override
            public Application getApplication() {
                return application;
            }

            @Override
            public void openContainer(Context context, String url, Map<String, Object> params, int requestCode, Map<String, Object> exts) {
                // A missing key, or a value that is not a Boolean (for example the String "true"),
                // leaves flutter false. The cast failure is caught, so such a request is routed
                // natively.
                Object object = params.get("flutter");
                boolean flutter = false;
                if (object != null) {
                    try {
                        flutter = (Boolean) object;
                    } catch (Exception e) {
                    }
                }
                if (!flutter) {
                    HashMap<String, Object> paramJson = new HashMap<>();
                    paramJson.putAll(params);
                    paramJson.put("target", url);
                    TRouter.navigation(paramJson);
                    return;
                }
                HashMap<String, String> paramJson = new HashMap<>();
                if (null != params) {
                    Set<String> keySet = params.keySet();
                    for (String key : keySet) {
                        // Values are stringified because FPFlutterActivity takes String params.
                        // For example, Boolean true becomes "true" and a null value becomes
                        // "null".
                        paramJson.put(key, String.valueOf(params.get(key)));
                    }
                }
                Intent intent = FPFlutterActivity.loadIntent(url, paramJson, context, null);
                // The requestCode is only honoured when the caller is an Activity. Other contexts
                // start the page without a result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }

            @Override
            public int whenEngineStart() {
                // The shared engine starts once any activity is created, not at init.
                return FlutterBoost.ConfigBuilder.ANY_ACTIVITY_CREATED;
            }

            @Override
            public FlutterView.RenderMode renderMode() {
                return FlutterView.RenderMode.texture;
            }

            @Override
            public String initialRoute() {
                return appInitialRoute;
            }

            @Override
            public String dartEntrypoint() {
                return "main";
            }

            @Override
            public boolean isDebug() {
                return false;
            }
        };
        // Plugins are registered on Boost's engine provider before Boost is initialized with this
        // platform.
        ifpRegisterInterface.registerWith(FlutterBoost.instance().engineProvider());
        FlutterBoost.instance().init(platform);
    }
}
