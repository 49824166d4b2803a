/*
 * Registers a wake-up alarm that fires PulseAlarmReceiver about every six hours, first roughly six
 * hours after scheduling.
 */
package com.welrabex.videoderbeta.pulse;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

public class PulseScheduler {

    public static void schedule(Context context) {
        Intent intent = new Intent(context, PulseAlarmReceiver.class);
        // FLAG_NO_CREATE only looks up an existing matching PendingIntent, so repeated calls leave
        // a registered alarm and its timing alone instead of pushing the first firing further out.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_NO_CREATE) != null);
        if (!alarmUp) {
            PendingIntent alarmIntent =
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + TimeUnit.HOURS.toMillis(6),
                    TimeUnit.HOURS.toMillis(6),
                    alarmIntent);
        }
    }
}
