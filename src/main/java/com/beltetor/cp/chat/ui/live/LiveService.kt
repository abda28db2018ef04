/*
 * Bound service whose binder gives clients direct access to the running LiveService instance.
 */
package com.beltetor.cp.chat.ui.live

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class LiveService : Service() {

    /**
     * Created once per service instance, so every bind receives this same binder object.
     */
    private val internalBinder = InternalBinder()

    override fun onBind(intent: Intent): IBinder {
        return internalBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Hands the running service instance to bound clients.
     */
    inner class InternalBinder : Binder() {
        val service: LiveService
            get() = this@LiveService
    }

    companion object {

        fun start() {
        }
    }
}
