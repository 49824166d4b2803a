/*
 * Keeps a long-lived background service running. start() launches it and schedules a repeating
 * wake-up alarm that targets VideoderServiceAlarmReceiver. While the service is alive it owns a
 * ClipboardPopupManager and two receivers registered at runtime. Screen-on flushes pending
 * notifications, and a returning connection resumes tasks. onCreate sets these up and onDestroy
 * tears them down in matching pairs. START_STICKY asks the system to recreate the service after it
 * is killed.
 */
package com.welrabex.videoderbeta.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.ClipboardPopupManager;
import com.welrabex.videoderbeta.appinit.config.AppConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.appinit.config.remote.ServiceTimerConfig;
import com.welrabex.videoderbeta.network.AbstractNetworkChangeReceiver;
import com.welrabex.videoderbeta.utils.AutoResumeHelper;
import com.welrabex.videoderbeta.utils.notification.NotificationHelper;

public class VideoderService extends Service{


    public static void start(Context context){
        Intent intent = new Intent(context, VideoderService.class);
        context.startService(intent);
        scheduleAlarm(context);
    }

    public static void scheduleAlarm(Context context) {
        //default = 30mins
        try {
            Intent intent = new Intent(context, VideoderServiceAlarmReceiver.class);

            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, which serves as
            // the test for whether the alarm is already set. The request code 0 and the intent
            // must match the ones used below, so repeated start calls neither reschedule the alarm
            // nor push its first trigger back.
            boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_NO_CREATE) != null);

            if (!alarmUp) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
                long triggerTime = 1000 * 60 * 30;
                long pulseInterval = triggerTime;
                RemoteConfig remoteConfig = RemoteConfig.getInstance();
                if(remoteConfig != null){
                    AppConfig appConfig = remoteConfig.getGeneralConfig();
                    if(appConfig != null && appConfig.getConstantsConfig() != null){
                        ServiceTimerConfig serviceTimerConfig = appConfig.getConstantsConfig();
                        // Config values below 10 are treated as unset and replaced by 30 minutes.
                        // A value of 0 becomes 1,800,000, and 3,600,000 is kept, in milliseconds,
                        // since it is added to currentTimeMillis.
                        triggerTime = serviceTimerConfig.getVServiceTimerTriggerTime() < 10 ? 1000 * 60 * 30 : serviceTimerConfig.getVServiceTimerTriggerTime();
                        pulseInterval = serviceTimerConfig.getVServiceTimerPulseInterval() < 10 ? 1000 * 60 * 30 : serviceTimerConfig.getVServiceTimerPulseInterval();
                    }
                }
                // The first alarm fires near now + triggerTime and then roughly every
                // pulseInterval. RTC_WAKEUP wakes the device, and the inexact timing lets the
                // system batch the alarm with others.
                mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerTime, pulseInterval, pendingIntent);
            }
        } catch (Exception e){
            // Any failure, such as a missing AlarmManager, is only printed, and no alarm is
            // scheduled.
            e.printStackTrace();
        }
    }


    BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                handleScreenOn();
            }
        }
    };

    private void handleScreenOn(){
        // Exceptions from flushing are swallowed so that a screen-on event never takes the service
        // down.
        try {
            NotificationHelper.flushPending(getApplicationContext());
        } catch (Exception e){}
    }


    /**
     * A network coming back resumes the downloads that stopped for the lack of it, as the
     * auto-resume setting allows (AutoResumeHelper reads it).
     */
    AbstractNetworkChangeReceiver networkReceiver = new AbstractNetworkChangeReceiver() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // Losing the connection does nothing here; only a reconnect acts.
            if (isConnected) {
                new AutoResumeHelper(getApplicationContext()).resumeTasks();
            }
        }
    };

    /**
     * Created in onCreate and used in onDestroy, so onDestroy depends on onCreate having run.
     */
    private ClipboardPopupManager clipboardPopupManager;
    @Override
    public void onCreate() {
        super.onCreate();
        clipboardPopupManager = new ClipboardPopupManager(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Each receiver registered here must be unregistered in onDestroy; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(screenOnReceiver, intentFilter);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        clipboardPopupManager.stopWatching();
        unregisterReceiver(screenOnReceiver);
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service does nothing per start; its work lives in the receivers set up in onCreate.
        return START_STICKY;
    }
}
