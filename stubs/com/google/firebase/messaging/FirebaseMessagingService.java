/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase.messaging),
 * which is not served. The host delivers a push by starting the service with the message's data
 * as string extras of the intent (as a test or the start command can do); each one reaches
 * onMessageReceived on a worker thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns each start intent into a RemoteMessage and hands it to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /**
     * A push message arrived.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Map<String, String> data = new HashMap<>();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(new RemoteMessage(data));
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
