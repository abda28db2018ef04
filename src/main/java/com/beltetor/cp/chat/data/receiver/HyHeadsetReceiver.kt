/*
 * Turns wired-headset plug broadcasts and Bluetooth headset connection-state broadcasts into short
 * toasts. Both branches show the same two messages, one for connected and one for removed, so the
 * user cannot tell which kind of headset changed.
 */
package com.beltetor.cp.chat.data.receiver

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.ToastUtils

class HyHeadsetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Returns early with no toast when the intent or its action is null; other actions fall
        // through the when without any effect.
        if (intent == null || intent.action == null) {
            return
        }
        when (intent.action) {
            Intent.ACTION_HEADSET_PLUG -> {
                // Without the "state" extra nothing is shown; a value other than 0 (unplugged) or
                // 1 (plugged in) is ignored.
                if (intent.hasExtra("state")) {
                    when (intent.getIntExtra("state", 0)) {
                        0 -> ToastUtils.showShort("耳机拔出来了")
                        1 -> ToastUtils.showShort("耳机插进入了")
                        else -> {
                        }
                    }
                }
            }

            // The profile's connection state: only disconnected and connected show a toast.
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                // In-between states such as STATE_CONNECTING or STATE_DISCONNECTING reach the
                // empty else branch, so they produce no toast.
                if (intent.hasExtra(BluetoothProfile.EXTRA_STATE)) {
                    when (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)) {
                        BluetoothProfile.STATE_DISCONNECTED -> ToastUtils.showShort("耳机拔出来了")
                        BluetoothProfile.STATE_CONNECTED -> ToastUtils.showShort("耳机插进入了")
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
