/*
 * Flutter container activity used as the main screen: it turns on light status bar mode, and back
 * sends the whole task to the background instead of finishing.
 */
package com.beltetor.cp

import android.os.Bundle

import com.example.flt_plugin_router.FPFlutterActivity
import com.beltetor.cp.chat.util.HySystemUtil

class MainActivity : FPFlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        HySystemUtil.setStatusBarLightMode(this, true)
    }


    override fun onBackPressed() {
        moveTaskToBack(true)
    }


    override fun getContainerUrl(): String? {
        return "cp/app/main"
    }


}
