/*
 * Sets up app-wide services at startup. It fixes the environment and prepares HTTPS connections
 * and the request-signing salt. It writes per-environment service hosts into BCCustomConfig,
 * starts event tracking and reports the install channel. The "host" and "web-host" values stored
 * here are what HUNetworkLifecycle's host lookup later reads back from the same config singleton.
 */
package com.beltetor.cp.lifecycle

import android.app.Application

import com.cylarel.bclocalconfig.config.SKConfig
import com.cylarel.bclocalconfig.custom.BCCustomConfig
import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.beltetor.cp.utils.HGHttpSignUtil
import com.beltetor.cp.utils.HttpsUtil
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.finger.tt_env_manager.HGEnv
import com.beltetor.finger.tt_env_manager.HGEnvManager
import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule
import com.beltetor.tttrack.TTTrackUtil

import org.json.JSONObject

class HUBasicLifecycle : LifeCycleModule() {
    override fun getPriority(): Int {
        return 20
    }

    override fun onCreate() {
        super.onCreate()
        HGEnvManager.init(context, false)
        // The environment is set to Release straight after init, and that value is read back below
        // to choose the salt, hosts and tracking project.
        HGEnvManager.getManager().env = HGEnv.Release
        HttpsUtil.initHttpsUrlConnection(context)
        val env = HGEnvManager.getManager().env
        // The salt lookup takes a flag that is true only in Debug, so Debug and every other
        // environment can get different salts.
        HGHttpSignUtil.updateSalt(SKConfig().skValueForKey("http_salt", env == HGEnv.Debug))
        BCCustomConfig.init(context as Application)
        // Each branch writes both "host" and "web-host", so every environment leaves both keys
        // set. In Debug both keys point to the same address.
        when (env) {
            HGEnv.Release -> {
                BCCustomConfig.getInstance().updateValueForKey("web-host", "https://web.example/")
                BCCustomConfig.getInstance().updateValueForKey("host", "https://service.example/")
            }
            HGEnv.Preview -> {
                BCCustomConfig.getInstance().updateValueForKey("web-host", "https://web-staging.example/")
                BCCustomConfig.getInstance().updateValueForKey("host", "https://service-staging.example/")
            }
            HGEnv.Debug -> {
                BCCustomConfig.getInstance().updateValueForKey("web-host", "https://debug-service.example/")
                BCCustomConfig.getInstance().updateValueForKey("host", "https://debug-service.example/")
            }
            else -> {
                BCCustomConfig.getInstance().updateValueForKey("host","https://service-daily.example/")
                BCCustomConfig.getInstance().updateValueForKey("web-host", "https://web-daily.example/")
            }
        }
        // 埋点
        val sensorsUrl: String = if (env == HGEnv.Debug) {
            "https://tracking.example:8006/sa?project=sample_dev"
        } else {
            "https://tracking.example:8006/sa?project=sample_prod"
        }
        // The tracking endpoint chosen above and the Debug flag go to the tracker together, so
        // Debug events go to the dev project and all others go to prod.
        TTTrackUtil.start(context as Application, sensorsUrl, env == HGEnv.Debug)

        //包渠道 
        try {
            // Reads the APP_CHANNEL manifest meta-data and sends it as DownloadChannel with the
            // AppInstall event. Any exception here is printed and skipped, so onCreate still
            // reaches the notification center init.
            val channel = AppHolder.getApplicationMetaData("APP_CHANNEL")
            val properties = JSONObject()
            properties.put("DownloadChannel", channel)
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        TuoNotificationCenter.init()
    }
}
