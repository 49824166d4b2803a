/*
 * Calls three start-up routines for every broadcast it receives, without checking the intent's
 * action: it starts VideoderService, schedules the UpdateManager alarm and then calls
 * PulseScheduler.schedule.
 */
package com.welrabex.videoderbeta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.pulse.PulseScheduler;
import com.welrabex.videoderbeta.services.VideoderService;
import com.welrabex.videoderbeta.update.UpdateManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VideoderService.start(context);
        UpdateManager.scheduleAlarm(context);
        PulseScheduler.schedule(context);
    }
}
