/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), which the served
 * versions no longer have. Starting the service is how the host tells it the token changed.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Calls onTokenRefresh on a worker thread each time it is started, then stops itself.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * The token changed; read it from FirebaseInstanceId.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onTokenRefresh();
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseInstanceIdService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
