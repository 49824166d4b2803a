/*
 * Android service that runs plugin downloads, each described by a PluginPacket passed in a start
 * intent. onStartCommand assigns the task, skipping packets already active (matched by toString),
 * and starts a PluginDownloader. It also restarts a poll that broadcasts an update and refreshes
 * progress notifications every 2000 ms, then stops the service if nothing is active.
 * PluginDownloadCallback reacts to downloader events: finish hands the packet to PluginInstaller
 * and, on the main thread, removes the downloader, posts a completion notification and may stop
 * the service; errors notify and may stop it too. The static activeDownloads list is rebuilt on
 * each onCreate, a local broadcast receiver accepts stop commands, and a wake lock is held from
 * onCreate to onDestroy.
 */
package com.welrabex.videoderbeta.plugindownloader;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.VideoderApplication;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginDownloadListener;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginDownloader;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginError;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.notification.NotificationConfig;
import com.welrabex.videoderbeta.utils.notification.NotificationHelper;
import com.welrabex.videoderbeta.utils.notification.NotificationType;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

public class PluginDownloadService extends Service {

    /**
     * Static so other classes can read current downloads; onCreate cancels any leftovers and
     * replaces it with an empty list.
     */
    public static ArrayList<PluginDownloader> activeDownloads;
    /**
     * The poll loop currently running; each start command replaces it and cancels the previous
     * one.
     */
    private UpdateRunnable updateTask;
    private Handler handler;

    private BroadcastReceiver commandReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("videoder.extra.PluginDownloadService.command.key"))
            {
                // Only key 0 (stop) is handled; any other value is ignored.
                int key = intent.getIntExtra("videoder.extra.PluginDownloadService.command.key", 100);

                switch (key)
                {
                    // stop command
                    case 0:

                        Toast.makeText(context, R.string.stopping, Toast.LENGTH_SHORT).show();

                        // The packet is matched against active downloads by its toString value in
                        // cancelDownload.
                        PluginPacket packet = intent.getParcelableExtra("videoder.extra.data.plugin.packet");
                        cancelDownload(packet);

                        break;
                }
            }

        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        resetDownloads();
        createHandler();

        // Registered once per service instance and unregistered in stopIfIdle when no downloads
        // remain.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("videoder.action.PluginDownloadService.command"));

        // The cast assumes the application object is a VideoderApplication; releaseWakeLock in
        // onDestroy balances this acquire.
        if (getApplicationContext() != null) {
            ((VideoderApplication) getApplicationContext()).acquireWakeLock();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("PluginDownloadService", "on start command called");

        // The task is assigned before stopIfIdle so a new download keeps the service alive; an
        // intent without a packet leaves an empty list, and the service then stops at once.
        assignTask(intent);
        scheduleUpdates();
        stopIfIdle();
        // The system will not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    private void assignTask(Intent intent) {

        if (intent.hasExtra("videoder.extra.data.plugin.packet"))
        {
            Logger.log("PluginDownloadService", "Assigning Task : intent has plugin packet");
            PluginPacket pluginPacket = intent.getParcelableExtra("videoder.extra.data.plugin.packet");

            // A duplicate request is dropped without starting a second downloader or reposting the
            // notification.
            if (findActiveDownload(pluginPacket) != null){
                return;
            }

            startDownload(pluginPacket);

            if(!pluginPacket.silent) {
                // The notification id is packet.id.hashCode(), the same id used by progress,
                // completion and error notifications, so they all target one notification slot per
                // packet.
                NotificationConfig notificationConfig = new NotificationConfig(this,
                        NotificationType.downloading,
                        pluginPacket.notificationTitle, pluginPacket.notificationText, 0, true, (pluginPacket.id.hashCode()),
                        false, buildOpenAppIntent());
                NotificationHelper.postOrCancel(this, notificationConfig);
            }
        }
    }


    private PendingIntent buildOpenAppIntent() {

        Uri.Builder builder = Uri.parse("videoder://app").buildUpon();
        Intent openAppIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        openAppIntent.setPackage(getPackageName());
        return PendingIntent.getActivity(this, 0, openAppIntent, 0);
    }

    private void startDownload(PluginPacket pluginPacket) {
        PluginDownloader downloader = new PluginDownloader(this);
        downloader.start(new PluginDownloadCallback(), pluginPacket);
        activeDownloads.add(downloader);
        // The download event is logged using the downloader's own packet, after it has joined
        // activeDownloads.
        new PluginInstaller().logDownloadEvent(downloader.packet);
    }

    @Override
    public void onDestroy() {
        if (getApplicationContext() != null) {
            ((VideoderApplication) getApplicationContext()).releaseWakeLock();
        }
        super.onDestroy();
    }

    /**
     * Self-rescheduling poll; cancel only sets a flag, so the pending callback still runs once and
     * then stops without rescheduling.
     */
    private class UpdateRunnable implements Runnable {
        private boolean cancelled = false;

        public UpdateRunnable() {
            cancelled = false;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {


            if (cancelled)
            {
                Logger.log("UpdateRunnable", "I have cancel true so stopping my self");
                return;
            }

            Logger.log("UpdateRunnable", "Sending update broadcast");
            sendUpdateBroadcast();
            refreshNotifications();

            // The runnable re-posts itself on the same handler, which was created in onCreate and
            // is bound to that thread's looper.
            handler.postDelayed(this, 2000);
        }
    }



    private class PluginDownloadCallback implements PluginDownloadListener
    {

        @Override
        public void onStart(final PluginDownloader downloader)
        {
            sendUpdateBroadcast();

            if(!downloader.packet.silent) {
                NotificationConfig notificationConfig = new NotificationConfig(PluginDownloadService.this,
                        NotificationType.downloading,
                        downloader.packet.notificationTitle, downloader.packet.notificationText, 0, true, (downloader.packet.id.hashCode()),
                        false, buildOpenAppIntent());
                NotificationHelper.postOrCancel(PluginDownloadService.this, notificationConfig);
            }
        }

        @Override
        public void onProgressUpdate(PluginDownloader downloader) {
        }

        @Override
        public void onFinish(final PluginDownloader downloader)
        {
            PluginInstaller pluginInstaller = new PluginInstaller();
            // The installer reports back asynchronously; the cast requires its response data to be
            // a Boolean.
            pluginInstaller.handleDownloadResult(PluginDownloadService.this, downloader.packet, new AsyncOperation.ResponseCallback() {
                @Override
                public void onResponse(Object data) {

                    Boolean wasSuccessFul = (Boolean)data;

                    handleResponse(wasSuccessFul);
                }

                void handleResponse(Boolean wasSuccessful){

                    // Removal, notification and stopIfIdle run on the main thread, the same thread
                    // that runs the poll loop and start commands, so the list is changed from one
                    // thread.
                    TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            removeDownload(downloader);
                            sendUpdateBroadcast();

                            if(!downloader.packet.silent) {
                                NotificationConfig notificationConfig = null;


                                // For the "update" packet, a completion notification is posted
                                // only while RemoteConfig still reports an update; its tap target
                                // and "install now" action both open the update intent.
                                if (downloader.packet.id.equals("update"))
                                {
                                    RemoteConfig remoteConfig = RemoteConfig.getInstance();

                                    if (remoteConfig.getUpdateConfig() != null && remoteConfig.getUpdateConfig().isUpdateAvailable())
                                    {
                                        UpdateConfig updateConfig = remoteConfig.getUpdateConfig();


                                        notificationConfig = new NotificationConfig(PluginDownloadService.this,
                                                NotificationType.complete,
                                                downloader.packet.completeTitle, downloader.packet.completeText,
                                                (downloader.packet.id.hashCode()), true,
                                                AppUtils.createUpdateViewIntent(updateConfig, PluginDownloadService.this),
                                                new NotificationCompat.Action(R.drawable.ic_action_update, getString(R.string.install_now), AppUtils.createUpdateViewIntent(updateConfig, PluginDownloadService.this)));
                                    }
                                }
                                else
                                {
                                    // Other packets get a completion notification that opens the
                                    // app through the deep link.
                                    notificationConfig = new NotificationConfig(PluginDownloadService.this,
                                            NotificationType.complete,
                                            downloader.packet.completeTitle, downloader.packet.completeText, (downloader.packet.id.hashCode()), true,
                                            buildOpenAppIntent());
                                }


                                if (notificationConfig != null) {
                                    NotificationHelper.postOrCancel(PluginDownloadService.this, notificationConfig);
                                }
                            }


                            // Checked after removal, so finishing the last download stops the
                            // service.
                            stopIfIdle();
                        }
                    });
                }
            });
        }

        @Override
        public void onError(final PluginDownloader downloader, final PluginError error)
        {
            // A packet marked stopped is routed to onFinish, so it goes through the installer path
            // instead of the error path.
            if (downloader != null && downloader.packet != null && downloader.packet.isStopped()){
                onFinish(downloader);
                return;
            }

            removeDownload(downloader);
            sendUpdateBroadcast();
            PluginInstaller pluginInstaller = new PluginInstaller();


            // A failure notification is posted only when onDownloadFailed returns true and the
            // packet is not silent.
            if (pluginInstaller.onDownloadFailed(PluginDownloadService.this, downloader.packet, error)
                    && !downloader.packet.silent)
            {
                NotificationConfig notificationConfig = null;

                if (error.equals(PluginError.stopped_manually))
                {
                    // Manual stops use a NotificationConfig constructor that takes no text from
                    // the packet, unlike the error branch below.
                    notificationConfig = new NotificationConfig(PluginDownloadService.this, NotificationType.error, -99, -99, (downloader.packet.id.hashCode()), true, buildOpenAppIntent());
                    NotificationHelper.postOrCancel(PluginDownloadService.this, notificationConfig);
                }
                else
                {
                    notificationConfig = new NotificationConfig(PluginDownloadService.this, NotificationType.error, downloader.packet.errorTitle, downloader.packet.errorText, (downloader.packet.id.hashCode()), true, buildOpenAppIntent());
                    NotificationHelper.postOrCancel(PluginDownloadService.this, notificationConfig);
                }
            }

            // Runs on the thread that delivered the error, after the downloader has been removed,
            // so the last failed download stops the service.
            stopIfIdle();
        }
    }

    private void removeDownload(PluginDownloader pluginDownloader){
        if (activeDownloads != null){
            for(int i = 0; i<activeDownloads.size(); i++){
                // Entries are matched by packet toString, the same key used by findActiveDownload
                // and cancelDownload.
                if (activeDownloads.get(i).packet.toString().equals(pluginDownloader.packet.toString())){
                    activeDownloads.get(i).cancel(false);
                    activeDownloads.remove(i);
                }
            }
        }
    }

    private PluginPacket findActiveDownload(PluginPacket packet)
    {
        if (activeDownloads != null)
        {
            for(PluginDownloader pluginDownloader : activeDownloads)
            {
                if (pluginDownloader.packet.toString().equals(packet.toString()))
                {
                    return pluginDownloader.packet;
                }
            }
        }

        return null;
    }

    private void scheduleUpdates(){

        // Cancelling the old runnable keeps a single poll loop running across repeated start
        // commands.
        if (updateTask != null){
            updateTask.cancel();
        }

        updateTask = new UpdateRunnable();
        handler.post(updateTask);


    }

    private void createHandler(){
        handler = new Handler();
    }

    private void resetDownloads()
    {
        if (activeDownloads != null)
        {
            // Leftover downloaders from an earlier instance are cancelled with false before the
            // list is discarded.
            for (PluginDownloader pluginDownloader : activeDownloads)
            {
                pluginDownloader.cancel(false);
            }

            activeDownloads.clear();
            activeDownloads = null;
        }

        activeDownloads = new ArrayList<>();
    }

    private void stopIfIdle()
    {
        Logger.log("PluginDownloadService", "Checking for self stop");


        // activeDownloads is never null here because onCreate always creates it.
        if (activeDownloads.size() == 0)
        {
            if (updateTask != null)
            {
                updateTask.cancel();
            }

            // Unregistering here means stop commands are no longer received once the service is
            // idle.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
            Logger.log("PluginDownloadService", "Yeah so Here is the end of my life, Stopping myself");
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Skips silently when there is no list yet.
     */
    private void refreshNotifications(){

        if (activeDownloads == null)
        {
            return;
        }

        PluginPacket packet;

        for(PluginDownloader downloader : activeDownloads)
        {
            // Silent packets never receive notifications, here or in the callbacks.
            if (downloader.packet.silent)
                continue;

           packet = downloader.packet;

            // The progress value is truncated to int (for example 42.7 gives 42), and the
            // following flag is true while progress is below 1.
            NotificationConfig notificationConfig =
                    new NotificationConfig(PluginDownloadService.this, NotificationType.downloading,
                            packet.notificationTitle, packet.notificationText,
                            (int)packet.getProgress(), packet.getProgress() < 1, (packet.id.hashCode()), false, buildOpenAppIntent());

            NotificationHelper.postOrCancel(this, notificationConfig);
        }
    }

    private void sendUpdateBroadcast()
    {
        // The broadcast carries no extras, so receivers must read the current state from
        // activeDownloads.
        Intent intent = new Intent("videoder.action.plugin.update");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }

    private void cancelDownload(PluginPacket packet)
    {
        if (activeDownloads != null)
        {
            for (PluginDownloader pluginDownloader : activeDownloads)
            {
                if (pluginDownloader.packet.toString().equals(packet.toString()))
                {
                    // This loop only cancels; entries leave activeDownloads through
                    // removeDownload, so stopIfIdle below stops the service only if the list is
                    // already empty.
                    pluginDownloader.cancel(true);
                }
            }
        }

        sendUpdateBroadcast();
        stopIfIdle();

    }


}
