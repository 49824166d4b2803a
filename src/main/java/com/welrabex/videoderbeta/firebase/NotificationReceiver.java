/*
 * Handles the two actions sent by the app's own push notifications. Dismissing a notification
 * records a negative push event. Opening one starts the app's VIEW handler for the packet's uri
 * and records a positive event. Both read the PushPacket from the arg_push_packet extra and
 * identify the push by its id, falling back to its uri when the id is blank. Other actions fall
 * through the switch and do nothing.
 */
package com.welrabex.videoderbeta.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.parse.push.PushPacket;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils.StringUtils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.videoder.push.intent.DELETE": {
                handleDelete(context, intent);
                break;
            }
            case "com.videoder.push.intent.OPEN": {
                handleOpen(context, intent);
                break;
            }
        }
    }

    private void handleDelete(Context context, Intent intent) {
        PushPacket packet = intent.getParcelableExtra("arg_push_packet");

        String id;
        String title;

        if (packet != null) {
            id = StringUtils.isBlankOrInvalid(packet.id) ? packet.uri : packet.id;
            title = packet.title;
        } else {
            // Without a packet the dismissal is still tracked, with a null id and title.
            id = null;
            title = null;
        }

        EventTracker.trackPushNotification("negative", id, title);
    }

    private void handleOpen(Context context, Intent intent) {
        try {
            PushPacket packet = intent.getParcelableExtra("arg_push_packet");
            // A missing packet throws here and is only printed by the outer catch, so nothing
            // opens and nothing is tracked.
            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packet.uri));
            // Limiting the intent to the app's own package keeps the uri from resolving to another
            // app.
            openIntent.setPackage(context.getPackageName());
            openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required because the receiver's context is not an activity.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openIntent);

            try {
                // Tracking has its own catch, so a tracking failure is logged and does not count
                // the already started activity as a failure.
                EventTracker.trackPushNotification("positive", StringUtils.isBlankOrInvalid(packet.id) ? packet.uri : packet.id, packet.title);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
