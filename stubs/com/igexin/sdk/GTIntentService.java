// Stand-in for Getui's push SDK (not served): the app's service that Getui's service hands each
// transmitted payload to.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onReceiveServicePid(Context context, int pid);

    /**
     * Only a "payload" extra reaches a callback, onReceiveMessageData; unlike Getui's SDK, this
     * stub never calls onReceiveClientId, onReceiveOnlineState or the other callbacks.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra("payload");
        if (payload != null) onReceiveMessageData(this, new GTTransmitMessage(payload));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
