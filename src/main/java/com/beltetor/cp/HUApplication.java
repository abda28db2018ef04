/*
 * This class sets up app-wide services in onCreate, in a fixed order, before handing off to the
 * superclass. It prepares the app holder, the map service, the Flutter loader, the router and the
 * Flutter page router, then crash reporting, IM, push and status-bar styling. The push alias is
 * bound to the logged-in user id at startup and kept in step with later logins and logouts through
 * an account handler.
 */
package com.beltetor.cp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.example.flt_plugin_router.FPFlutterActivity;
import com.example.flt_plugin_router.FPPageRouter;
import com.example.flt_plugin_router.IFPRegisterInterface;
import com.igexin.sdk.PushManager;
import com.cylarel.ttrouter.TRouter;
import com.tencent.bugly.crashreport.CrashReport;
import com.beltetor.cp.chat.util.HySystemUtil;
import com.beltetor.cp.hyim.im.HyIMHelper;
import com.beltetor.cp.hyim.model.HyIMType;
import com.beltetor.cp.utils.HGDegradeService;
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager;
import com.beltetor.finger.businessthinutil.AccountManager.IAccountHandler;
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;
import com.beltetor.finger.tt_env_manager.HGEnv;
import com.beltetor.finger.tt_env_manager.HGEnvManager;
import com.beltetor.finger.tt_lifecycle.application.TTApplication;
import com.beltetor.mapservicekit.HMapService;
import com.beltetor.tuolog.TuoLogUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.FlutterMain;

import java.util.HashMap;

public class HUApplication extends TTApplication {

    @Override
    public void onCreate() {
        AppHolder.init(this);

        // The map service is given the application context once, before any other service is set
        // up.
        HMapService.getInstance().init(this);

        // This starts loading Flutter's native code and assets early, so Flutter pages opened
        // later by the page router do not pay that cost first.
        FlutterMain.startInitialization(this);

        // The router is initialized, given a degrade service and then set up, in that order.
        TRouter.init(this, true);
        TRouter.setService(new HGDegradeService());
        TRouter.setup("bc", "hg");

        // The registration hook adds no plugins to the engines handed to it.
        FPPageRouter.setIfpRegisterInterface(new IFPRegisterInterface() {
            @Override
            public void registerWith(FlutterEngine engine) {

            }
        });
        // The page router is given the application before init, so init can use it.
        FPPageRouter.setApplication(this);
        FPPageRouter.init("bc");

        initBugly();

        initIM();

        initGetui();

        initStatusDarkMode();

        // Every setup step above runs before the superclass onCreate, so any work TTApplication
        // does in its own onCreate already sees these services ready.
        super.onCreate();
    }

    private void initIM() {
        HyIMHelper.getInstance().init(this, "YOUR_RONGCLOUD_APP_KEY", HyIMType.RongCloud);
    }

    private void initBugly() {
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    private void initGetui() {
        PushManager.getInstance().initialize(this);
        // The push debug logger is attached only when the environment is Debug, and it forwards
        // each SDK message to the log under the tag push_getui.
        if (HGEnvManager.getManager().getEnv() == HGEnv.Debug) {
            PushManager.getInstance().setDebugLogger(this, message -> {
                TuoLogUtil.i("push_getui", message);
            });
        }

        // This covers a user who is still logged in from a previous session; logins that happen
        // later are bound by the handler registered below.
        if (AccountManager.getInstance().isLogin()) {
            long userId = AccountManager.getInstance().getUserId();
            PushManager.getInstance().bindAlias(this, String.valueOf(userId));
        }
        AccountManager.getInstance().registHandler(new IAccountHandler() {
            @Override
            public void onUserBeforeLogin() {

            }

            @Override
            public void onUserLoginSuccess(long userId) {
                // The alias is the user id in decimal text, for example 42 becomes "42", so pushes
                // can target this user.
                PushManager.getInstance().bindAlias(HUApplication.this, String.valueOf(userId));
            }

            @Override
            public void onUserBeforeLoginOut(long userId) {

            }

            @Override
            public void onUserLoginOut() {
                // onUserLoginOut receives no id, so the id is read from AccountManager at the
                // moment the callback runs.
                PushManager.getInstance().unBindAlias(HUApplication.this, String.valueOf(AccountManager.getInstance().getUserId()), true);
            }

            @Override
            public void onUserRefreshUserInfo(HashMap map) {

            }
        });
    }

    /**
     * Registering on the Application means the callback fires for every activity in this process.
     */
    private void initStatusDarkMode() {
        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // isAssignableFrom matches FPFlutterActivity and any subclass, so each start of a
                // Flutter page, including a return from the background, reapplies light status-bar
                // mode.
                if (FPFlutterActivity.class.isAssignableFrom(activity.getClass())) {
                    HySystemUtil.Companion.setStatusBarLightMode(activity, true);
                }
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
    }

    /**
     * This finds the running-process entry whose pid equals this process's pid and returns its
     * name, or null when no entry matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
