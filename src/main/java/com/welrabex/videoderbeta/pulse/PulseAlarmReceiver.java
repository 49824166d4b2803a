/*
 * Receives the repeating pulse alarm that PulseScheduler registers and starts PulseService, which
 * sends the pulse on a background thread.
 */
package com.welrabex.videoderbeta.pulse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.utils.Logger;

public class PulseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("Pulse Alarm Triggered");
        context.startService(new Intent(context, PulseService.class));
    }

}
