/*
 * Drives the messaging service's onMessageReceived with data-only RemoteMessages and counts what
 * the shadow NotificationManager has posted. A push with an unknown type posts nothing. A
 * "notification" push posts one entry whose ticker is the title and whose tap and dismissal carry
 * the push open and delete actions; sending the tap intent is traced through to the activity that
 * the app's manifest resolves it to. With the screen off, a second push flagged
 * show_when_user_is_active is held back and appears only after VideoderService exists and a
 * screen-on broadcast is sent.
 */
package com.welrabex.videoderbeta.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;
import com.welrabex.videoderbeta.activities.deeplink.ActivityDeepLink;
import com.welrabex.videoderbeta.services.VideoderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A "notification" push becomes a system notification whose tap opens its link and whose dismissal reaches the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class VideoderFirebaseMessagingServiceTest {

    @Test
    public void notificationMessageIsShownNowOrWhenTheScreenTurnsOn() throws Exception {
        VideoderFirebaseMessagingService service = Robolectric.buildService(VideoderFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        Map<String, String> data = new HashMap<>();
        // An unrecognised type must post nothing, so the count is still 0 before any valid push
        // arrives.
        data.put("type", "unknown");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications.size());

        // The same map is changed and reused, so every later message keeps each key set before it;
        // the id 8 message at the end still carries this title and uri.
        data.put("type", "notification");
        data.put("id", "7");
        data.put("title", "New songs");
        data.put("uri", "videoder://app");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New songs", shown.tickerText.toString());
        // A PendingIntent does not expose its Intent, so its action is read from the shadow's
        // saved intent.
        assertEquals("com.videoder.push.intent.OPEN", shadowOf(shown.contentIntent).getSavedIntent().getAction());
        assertEquals("com.videoder.push.intent.DELETE", shadowOf(shown.deleteIntent).getSavedIntent().getAction());
        // the dismissal reaches the push receiver; the tap opens the push's link in the app's link screen
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shadowOf(shown.deleteIntent).getSavedIntent()).size());
        // Sending the tap intent only queues the activity start on the main looper; idling runs it
        // before getNextStartedActivity reads it.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("videoder://app", opened.getDataString());
        // resolveActivity matches the opened intent against the manifest's filters, so this checks
        // where the link is routed, not an explicit component name.
        assertEquals(ActivityDeepLink.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(opened, 0).activityInfo.name);

        // A push meant for an active user waits while the screen is off; the background service
        // shows it when the screen turns on.
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // With the device non-interactive, the id 8 push must not be shown yet, so the count stays
        // at 1.
        shadowOf(power).setIsInteractive(false);
        data.put("id", "8");
        data.put("show_when_user_is_active", "true");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, notifications.size());
        // The service is created before the screen turns on, so it exists when the
        // ACTION_SCREEN_ON broadcast is sent.
        Robolectric.buildService(VideoderService.class).create();
        shadowOf(power).setIsInteractive(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Polls up to 100 times with 100 ms sleeps (about 10 s), since the second notification may
        // be posted off the main thread; the loop stops as soon as it appears.
        for (int i = 0; i < 100 && notifications.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(2, notifications.size());
    }
}
