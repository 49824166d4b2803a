/*
 * Schedules the hourly update alarm and answers questions about the app update: whether one is
 * available, whether its file is on disk, and how its download stands. Download state comes from
 * the static PluginDownloadService.activeDownloads list, where the update is the entry whose
 * packet id is "update". startUpdateDownload creates such an entry by handing
 * PluginDownloadService a packet built from RemoteConfig's update config. checkUpdateStatus folds
 * the file, download and dialog checks into one status code, which UpdateCheckService acts on.
 */
package com.welrabex.videoderbeta.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import android_file.io.LocalFile;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UpdateManager {
    /**
     * Source-only marker for the int codes returned by checkUpdateStatus; it adds no check at
     * compile time or run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdateStatus{}

    public static void scheduleAlarm(Context context){
        Intent alarmIntent = new Intent(context, UpdateAlarmReceiver.class);
        // FLAG_NO_CREATE returns null unless a matching broadcast PendingIntent already exists, so
        // this tests for an earlier schedule without creating one.
        boolean isWorking = (PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (!isWorking) {
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
            // Inexact repeating RTC alarm that first fires one hour (3,600,000 ms) from now and
            // then about hourly; RTC does not wake the device, so a due alarm fires when the
            // device is next awake.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 3600000L, 3600000L, alarmPendingIntent);
        }
    }

    public static boolean startUpdateDownload(Context context, boolean preferWifi){
        // Returns false and starts nothing when an update entry is already downloading or there is
        // no update config to build the packet from.
        if (!isUpdateDownloading()
                && RemoteConfig.getInstance() != null
                && RemoteConfig.getInstance().getUpdateConfig() != null){
            PluginPacket updatePluginPacket = VideoderUtils.buildUpdatePluginPacket(
                    RemoteConfig.getInstance().getUpdateConfig(), preferWifi);

            Intent intent = new Intent(context, PluginDownloadService.class);
            intent.putExtra("videoder.extra.data.plugin.packet", updatePluginPacket);
            // Clears the deferred-download flag that UpdateCheckService sets when it cannot start
            // the download itself.
            AppPreferences.setDownloadUpdateSilentlyOnWifi(false);
            context.startService(intent);
            return true;
        }
        return false;
    }

    /**
     * Scans the shared download list; the update is recognised only by packet id "update".
     */
    public static boolean isUpdateDownloading(){
        if (PluginDownloadService.activeDownloads != null){
            for (int i = 0; i < PluginDownloadService.activeDownloads.size(); i++){
                if (PluginDownloadService.activeDownloads.get(i).packet.id.equals("update"))
                    return true;
            }
        }
        return false;
    }

    /**
     * True once the running update download has all its bytes.
     */
    public static boolean isDownloadComplete(){
        PluginPacket packet = getUpdatePacket();
        return packet != null && packet.isDownloaded();
    }

    /**
     * Returns the first update packet in the list, or null when the list is null or has none.
     */
    public static PluginPacket getUpdatePacket(){
        if (PluginDownloadService.activeDownloads != null){
            for (int i = 0; i < PluginDownloadService.activeDownloads.size(); i++){
                if (PluginDownloadService.activeDownloads.get(i).packet.id.equals("update"))
                    return PluginDownloadService.activeDownloads.get(i).packet;
            }
        }
        return null;
    }

    public static boolean isUpdateForced(){
        if (PluginDownloadService.activeDownloads != null){
            for (int i = 0; i < PluginDownloadService.activeDownloads.size(); i++){
                if (PluginDownloadService.activeDownloads.get(i).packet.id.equals("update"))
                    return PluginDownloadService.activeDownloads.get(i).packet.forced;
            }
        }
        return false;
    }

    /**
     * Progress as the packet's getProgress reports it, or 0 when no update entry is in the list.
     */
    public static float getUpdateProgress(){
        if (PluginDownloadService.activeDownloads != null){
            for (int i = 0; i < PluginDownloadService.activeDownloads.size(); i++){
                if (PluginDownloadService.activeDownloads.get(i).packet.id.equals("update")) {
                    return PluginDownloadService.activeDownloads.get(i).packet.getProgress();
                }
            }
        }
        return 0f;
    }

    public static boolean hasUpdateFile(UpdateConfig updateConfig, Context context){
        // The packet is built only to obtain the file name, which is looked for in the external
        // plugin temp path.
        PluginPacket pluginPacket = VideoderUtils.buildUpdatePluginPacket(updateConfig, false);
        LocalFile apkFile = new LocalFile(VideoderUtils.getExternalPluginTempPath(context), pluginPacket.getFileName());
        // A directory with that name does not count as an update file.
        if (apkFile.exists() && apkFile.isFile()){
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the update file is already present, 1 while it is downloading,
     * 3 when the dialog was shown for this version and no check is due, 2 otherwise,
     * and 4 when no update is available or the check failed.
     */
    public static @UpdateStatus int checkUpdateStatus(Context context, UpdateConfig updateConfig){
        try {
            if (updateConfig.isUpdateAvailable()) {
                VideoderUtils.deleteFilesMatching(context,
                        new LocalFile(VideoderUtils.getInternalPluginTempPath(context)),
                        new String[]{},
                        new String[]{});
                // The order decides the result: a file on disk gives 0 even while a download entry
                // still exists, and an active download beats the dialog check.
                if (UpdateManager.hasUpdateFile(updateConfig, context)) {
                    return 0;
                } else if (isUpdateDownloading()) {
                    return 1;
                } else if (AppPreferences.getUpdateDialogShownForVersion() == updateConfig.getVersionInt()
                        && !VideoderUtils.isSixHourCheckDue(context)) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                // With no update available, both the internal and the external plugin temp paths
                // are cleared before returning 4.
                VideoderUtils.deleteFilesMatching(context,
                        new LocalFile(VideoderUtils.getInternalPluginTempPath(context)),
                        new String[]{},
                        new String[]{});
                VideoderUtils.deleteFilesMatching(context,
                        new LocalFile(VideoderUtils.getExternalPluginTempPath(context)),
                        new String[]{},
                        new String[]{});
                return 4;
            }
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return 4;
    }
}
