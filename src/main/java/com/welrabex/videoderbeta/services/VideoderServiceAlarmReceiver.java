package com.welrabex.videoderbeta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.cleanup.CleanupTask;

/**
 * The repeating alarm fires this receiver, which restarts VideoderService if it was stopped and
 * runs the cleanup (at most once every two hours).
 */
public class VideoderServiceAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log("Videoder Service Alarm Triggered");
    context.startService(new Intent(context, VideoderService.class));
    CleanupTask.start(false, context);
  }
}
