/*
 * Checks what the application sets up when Robolectric starts it: the preferences' context,
 * several singletons, three repeating alarms with their intervals, and a started background
 * service. It then replays a boot broadcast and expects another service start but an unchanged
 * alarm map. Last, it checks that the service's start command returns START_STICKY.
 */
package com.welrabex.videoderbeta.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.BootReceiver;
import com.welrabex.videoderbeta.appinit.MineLioFetcher;
import com.welrabex.videoderbeta.pulse.PulseAlarmReceiver;
import com.welrabex.videoderbeta.services.VideoderService;
import com.welrabex.videoderbeta.services.VideoderServiceAlarmReceiver;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.update.UpdateAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import velrilix.norderia.com.ExtractorLibInitiator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Process start sets up the singletons, the three repeating alarms and the background service; boot repeats it idempotently. */
@RunWith(RobolectricTestRunner.class)
public class VideoderApplicationTest {

    /**
     * Maps each scheduled alarm's receiver class name to its repeat interval. A second alarm for
     * the same receiver would overwrite the first entry, so matching maps show the same receivers
     * and intervals rather than the same number of alarms.
     */
    private static Map<String, Long> alarmIntervals(Application app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Map<String, Long> intervals = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Reads the alarm's PendingIntent back through its shadow to get the saved Intent's
            // component.
            intervals.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.interval);
        }
        return intervals;
    }

    @Test
    public void startSchedulesAlarmsAndServiceAndBootDoesNotDuplicate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VideoderApplication);
        assertSame(app, AppPreferences.getContext());
        assertNotNull(MineLioFetcher.getInstance());
        assertNotNull(TaskManager.getInstance());
        assertNotNull(ExtractorLibInitiator.getCommunicator());

        Map<String, Long> intervals = alarmIntervals(app);
        // Intervals are in milliseconds: 30 minutes is 1,800,000 for the service alarm, 6 hours is
        // 21,600,000 for pulse, and 1 hour is 3,600,000 for update.
        assertEquals(3, intervals.size());
        assertEquals(Long.valueOf(30 * 60 * 1000L), intervals.get(VideoderServiceAlarmReceiver.class.getName()));
        assertEquals(Long.valueOf(6 * 3600 * 1000L), intervals.get(PulseAlarmReceiver.class.getName()));
        assertEquals(Long.valueOf(3600 * 1000L), intervals.get(UpdateAlarmReceiver.class.getName()));
        // getNextStartedService removes the earliest recorded start, so the check after the boot
        // broadcast sees only the start that the receiver made.
        assertEquals(VideoderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(VideoderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(intervals, alarmIntervals(app));

        ServiceController<VideoderService> service = Robolectric.buildService(VideoderService.class).create();
        // A null intent, no flags and start id 1 match a restart by the system after the service
        // was killed; START_STICKY asks the system to restart it.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        service.destroy();
    }
}
