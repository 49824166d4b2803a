/*
 * Finishes plugin downloads once they succeed or fail, branching on the packet's pluginType
 * string, which is either "ffmpeg" or "update". A downloaded file is accepted only when its MD5
 * matches the packet checksum. An ffmpeg file is then copied into the ffmpeg root directory as
 * "ffmpeg", and an update file is copied to the external plugin temp path. A finished update sends
 * a local broadcast that makes PluginDownloadFragment refresh and prompt. An ffmpeg failure is
 * retried once by restarting PluginDownloadService, and TaskManager commands 6 and 7 report ffmpeg
 * success and failure.
 */
package com.welrabex.videoderbeta.plugindownloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginError;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.AppUtils;

public class PluginInstaller {

  /**
   * Static, so it is shared by every instance; set when a retry is scheduled and cleared by the
   * next ffmpeg failure or by a failed restart.
   */
  private static boolean retryPending = false;

  public void logDownloadEvent(PluginPacket packet){
    EventTracker.trackPluginDownloadStart(packet.pluginType, String.valueOf(packet.version), packet.label);
  }

  /**
   * For a pluginType other than "ffmpeg" or "update", the callback is never invoked.
   */
  public void handleDownloadResult(Context context, PluginPacket packet,
                                   AsyncOperation.ResponseCallback<Boolean> callback){
    if(packet.pluginType.equals("ffmpeg")){
      callback.onResponse(installFfmpeg(context,packet));
    } else if (packet.pluginType.equals("update")){
      callback.onResponse(installUpdate(context, packet));

    }
  }

  /**
   * Returns false only when an ffmpeg retry has just been scheduled, and true in every other case.
   */
  public boolean onDownloadFailed(Context context, PluginPacket packet, PluginError error){
    if(packet.pluginType.equals("ffmpeg")){
      // the first failure that was not a manual stop is retried once
      if(!retryPending && !error.equals(PluginError.stopped_manually)){
        scheduleFfmpegRetry();
        retryPending = true;
        return false;
      } else {
        retryPending = false;
        EventTracker.trackPluginDownloadError(packet.pluginType, String.valueOf(packet.version), packet.label, error);
        // 7: ffmpeg installation failed
        TaskManager.getInstance().sendCommand(7);
        if(!error.equals(PluginError.stopped_manually)) {
          Toast.makeText(context, R.string.ffmpeg_installation_failed, Toast.LENGTH_SHORT).show();
        }
      }
    } else if (packet.pluginType.equals("update")){
      // Silent update packets fail without a toast, and so do manual stops.
      if(!packet.silent && !error.equals(PluginError.stopped_manually)){
        Toast.makeText(context,R.string.update_download_failed,Toast.LENGTH_SHORT).show();
      }
    }

    return true;
  }

  private void sendUpdateBroadcast(Context context){

    // The action matches the IntentFilter in PluginDownloadFragment, and the extra makes it call
    // showUpdatePrompt.
    Intent intent = new Intent("videoder.action.plugin.update");
    intent.putExtra("videoder.extra.PluginDownloadService.updatedownloadcomplete",true);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  private void scheduleFfmpegRetry(){
    // Posting to the main looper runs the restart on the main thread 600 ms later, whatever thread
    // reported the failure.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          Intent intent = new Intent(AppPreferences.getContext(), PluginDownloadService.class);
          intent.putExtra("videoder.extra.data.plugin.packet", FfmpegHelper.createFfmpegPacket());
          AppPreferences.getContext().startService(intent);
        } catch (Exception e){
          e.printStackTrace();
          // Clearing the flag means the next failure will schedule a fresh retry rather than give
          // up.
          retryPending = false;
          // 7: ffmpeg installation failed
          TaskManager.getInstance().sendCommand(7);
        }
      }
    },600);
  }

  private boolean installFfmpeg(Context context, PluginPacket packet){
    try{
      // The existing ffmpeg directory is deleted before verification, so the old install is gone
      // even if this download is rejected.
      FfmpegHelper.getFfmpegDir(context).delete();
      LocalFile downloadedFile = new LocalFile(VideoderUtils.getInternalPluginTempPath(context),packet.getDownloadFileName());
      String checkSum = AppUtils.FileUtils.getFileMd5(downloadedFile.getPath());
      // A packet with no checksum counts as a mismatch, and the bad file is deleted so it cannot
      // be picked up again.
      if(packet.checksum == null || !packet.checksum.equalsIgnoreCase(checkSum)){
        new LocalFile(VideoderUtils.getInternalPluginTempPath(context),packet.getDownloadFileName()).delete();
        TaskManager.getInstance().sendCommand(7);
        Toast.makeText(context,R.string.ffmpeg_installation_failed,Toast.LENGTH_SHORT).show();
        return false;
      } else {
        LocalFile preFile = new LocalFile(VideoderUtils.getInternalPluginTempPath(context), packet.getDownloadFileName());
        if (preFile.copyTo(new LocalFile(FfmpegHelper.getFfmpegRootDir(context).getPath(),"ffmpeg"),true)) {
          new LocalFile(VideoderUtils.getInternalPluginTempPath(context),packet.getDownloadFileName()).delete();
          Toast.makeText(context, R.string.ffmpeg_installation_successfull, Toast.LENGTH_SHORT).show();
          // 6: ffmpeg installation successful
          TaskManager.getInstance().sendCommand(6);
          return true;
        } else {
          TaskManager.getInstance().sendCommand(7);
          Toast.makeText(context, R.string.ffmpeg_installation_failed, Toast.LENGTH_SHORT).show();
        }
      }
    } catch (Exception e){
      // After an exception, no TaskManager command or toast is sent and the method returns false.
      e.printStackTrace();
    }
    return false;
  }

  private boolean installUpdate(Context context, PluginPacket packet){
    try{
      LocalFile preUpdate = new LocalFile(VideoderUtils.getInternalPluginTempPath(context),packet.getDownloadFileName());
      // Creates the external destination directory so the copy below has somewhere to go.
      new LocalFile(VideoderUtils.getExternalPluginTempPath(context)).mkdirs();
      LocalFile onUpdate = new LocalFile(VideoderUtils.getExternalPluginTempPath(context),packet.getTargetFileName());
      String checkSum = AppUtils.FileUtils.getFileMd5(preUpdate.getPath());
      // equalsIgnoreCase returns false for a null packet checksum, which sends that case down the
      // mismatch branch.
      if(checkSum.equalsIgnoreCase(packet.checksum)){ //update success
        // A failed copy returns false without deleting the temp file, showing a toast or tracking
        // an event.
        if(!preUpdate.copyTo(onUpdate,true)){
          return false;
        }
        preUpdate.delete();

        if(!packet.silent){
          Toast.makeText(context,R.string.update_ready,Toast.LENGTH_SHORT).show();
        }
        EventTracker.trackPluginDownloadComplete(packet.pluginType, String.valueOf(packet.version), packet.label);
        // Sent only after the copy and deletion, so listeners see the finished file.
        sendUpdateBroadcast(context);
        return true;
      } else { //checksum mismatch
        EventTracker.trackPluginDownloadError(packet.pluginType, String.valueOf(packet.version), packet.label,
                PluginError.checksum_mismatch);
        preUpdate.delete();
        // Routing through onDownloadFailed gives non-silent update packets the same failure toast
        // as a failed download, and update packets are not retried there.
        onDownloadFailed(context, packet, PluginError.checksum_mismatch);
      }
      return false;
    } catch (Exception e){
      e.printStackTrace();
    }
    return false;
  }

}
