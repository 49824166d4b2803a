/*
 * Receives the broadcast from the repeating alarm that UpdateManager.scheduleAlarm sets up, logs
 * it and starts UpdateCheckService, so the update check runs in a service and not in the receiver.
 */
package com.welrabex.videoderbeta.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.utils.Logger;

public class UpdateAlarmReceiver extends BroadcastReceiver{
    public UpdateAlarmReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("Update Alarm Triggered");
        Intent updateIntent = new Intent(context, UpdateCheckService.class);
        context.startService(updateIntent);
    }
}
