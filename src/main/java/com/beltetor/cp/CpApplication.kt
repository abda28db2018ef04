/*
 * Application entry that starts three lifecycle helpers, initialises Flutter loading and two
 * routers, then asks the map service for a location once at startup. All work happens in onCreate
 * in a fixed order: the lifecycles first, then Flutter, then the routers, then the location
 * request, whose result is only printed.
 */
package com.beltetor.cp

import com.example.flt_plugin_router.FPPageRouter
import com.cylarel.ttrouter.TRouter
import com.beltetor.cp.lifecycle.HUBasicLifecycle
import com.beltetor.cp.lifecycle.HUNetworkLifecycle
import com.beltetor.finger.tt_lifecycle.application.TTApplication
import com.beltetor.mapservicekit.HMapService
import com.beltetor.mapservicekit.MapServiceLifecycle
import com.beltetor.mapservicekit.handle.IRequestLocationHandle

import io.flutter.view.FlutterMain

class CpApplication: TTApplication() {

    private val basic = HUBasicLifecycle()
    private val network = HUNetworkLifecycle()
    private val map = MapServiceLifecycle()

    override fun onCreate() {
        super.onCreate()

        /**加载生命周期方法*/
        basic.context = this
        network.context = this
        map.context = this
        // Each lifecycle gets this application as its context before any of the three onCreate
        // calls run.
        basic.onCreate()
        network.onCreate()
        map.onCreate()

        /**初始化flutter*/
        FlutterMain.startInitialization(this)

        /**初始化路由器*/
        TRouter.init(this, true)
        TRouter.setup("bc", "hg")

        FPPageRouter.setApplication(this)
        FPPageRouter.init("bc")

        // Success and failure are only written to standard output; nothing is stored or passed on.
        HMapService.getInstance().requestLocation( object : IRequestLocationHandle{
            override fun onRequestLocationSuccess(map: Map<String, Any>) {
                System.out.print(map)
            }

            override fun onRequestLocationFail(code: Int, message: String) {
                System.out.print("code: $code --- $message")
            }

        })

    }

}
