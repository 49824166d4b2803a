/*
 * Runs one pulse on a worker thread when the service starts, then stops itself once PulseTask
 * returns.
 */
package com.welrabex.videoderbeta.pulse;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class PulseService extends Service {

    private boolean running;
    private Context context;
    private Thread thread;

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            runPulse();
            // The pulse runs synchronously, so the service stops only after the task has finished,
            // whatever its outcome.
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        context = this;
        running = false;
        thread = new Thread(task);
    }

    private void runPulse() {
        new PulseTask(context).executeSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag keeps repeated start commands within one service lifetime from starting the
        // single Thread twice, which would throw.
        if(!running) {
            running = true;
            thread.start();
        }
        return START_STICKY;
    }
}
