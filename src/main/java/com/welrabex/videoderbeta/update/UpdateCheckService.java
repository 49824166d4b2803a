/*
 * Runs one background update check each time the service is created. onCreate builds a worker
 * thread, and the first onStartCommand starts it. The thread loads the config synchronously, asks
 * UpdateManager for the update status, and then either starts the download or records that it
 * should happen later. It then stops the service. The started flag guards the thread, because one
 * Thread object can be started only once.
 */
package com.welrabex.videoderbeta.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrabex.videoderbeta.appinit.InitResult;
import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;

public class UpdateCheckService extends Service{
    private Thread workerThread;
    /**
     * Set by the first start command, so later start requests during the check do not call start()
     * again on the same thread, which would throw IllegalThreadStateException.
     */
    private boolean started;

    private Context context;

    @Override
    public void onCreate() {
        context = this;
        started = false;
        workerThread = new Thread(checkRunnable);
    }

    @Override
    public void onDestroy() {
        started = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started){
            started = true;
            workerThread.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed; the worker ends
        // the service itself with stopSelf.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkUpdate();
            UpdateCheckService.this.stopSelf();
        }

        private void checkUpdate(){
            // executeSync blocks until loading ends; because it runs on the worker thread, that
            // wait stays off the main thread.
            ConfigLoader loader = new ConfigLoader(context, false);
            InitResult initResult = (InitResult)loader.executeSync();
            // Exceptions in this block are reported to Crashlytics and swallowed, so run still
            // reaches stopSelf.
            try {
                if (initResult.isSuccess()
                        && RemoteConfig.getInstance() != null
                        && RemoteConfig.getInstance().getUpdateConfig() != null) {
                    UpdateConfig updateConfig = RemoteConfig.getInstance().getUpdateConfig();
                    @UpdateManager.UpdateStatus int updateStatus = UpdateManager.checkUpdateStatus(context, updateConfig);
                    // Only statuses 2 and 3 (update available, not on disk, not downloading) lead
                    // on, and a beta update is skipped here.
                    if ( (updateStatus == 2 || updateStatus == 3) && !updateConfig.isBetaUpdate()){
                        // On network type 6 the download starts now with preferWifi true; on any
                        // other network only the preference flag is set, and startUpdateDownload
                        // clears that flag again when a download begins.
                        if (AppUtils.NetworkUtils.isNetworkType(context, 6)) {
                            UpdateManager.startUpdateDownload(context, true);
                        }else{
                            AppPreferences.setDownloadUpdateSilentlyOnWifi(true);
                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };
}
