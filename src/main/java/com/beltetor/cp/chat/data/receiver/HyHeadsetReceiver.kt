package com.beltetor.cp.chat.data.receiver

import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.ToastUtils

/**
 * Shows a toast when a headset is plugged or unplugged. Other state values are ignored.
 */
class HyHeadsetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with no action have no branch to match.
        if (intent == null || intent.action == null) {
            return
        }
        when (intent.action) {
            Intent.ACTION_HEADSET_PLUG -> {
                // Without this check, a missing extra would read as 0 and show the unplug toast.
                if (intent.hasExtra("state")) {
                    when (intent.getIntExtra("state", 0)) {
                        0 -> ToastUtils.showShort("耳机拔出来了")
                        1 -> ToastUtils.showShort("耳机插进入了")
                        else -> {
                        }
                    }
                }
            }

            // Reads the same "state" key and values as the wired branch.
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                if (intent.hasExtra("state")) {
                    when (intent.getIntExtra("state", 0)) {
                        0 -> ToastUtils.showShort("耳机拔出来了")
                        1 -> ToastUtils.showShort("耳机插进入了")
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
