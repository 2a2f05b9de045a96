/*
 * Stand-in for Firebase's com.google.firebase.messaging.MessageForwardingService: a Service that
 * takes the intent forwarded to it, logs its action and extras, and stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {

    private static final String TAG = "MessageForwardingService";

    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            Log.d(TAG, "forwarded " + intent.getAction());
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                for (final String key : extras.keySet()) {
                    Log.d(TAG, "  " + key + "=" + extras.get(key));
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
