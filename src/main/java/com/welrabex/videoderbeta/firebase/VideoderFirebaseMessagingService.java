/*
 * Routes incoming Firebase data messages by their type key. A notification message builds a
 * PushPacket and hands it to NotificationHelper, a home_banner message saves the data through
 * PushBannerManager, and other types are ignored.
 */
package com.welrabex.videoderbeta.firebase;

import com.welrabex.videoderbeta.parse.push.PushPacket;
import com.welrabex.videoderbeta.utils.notification.NotificationHelper;
import com.welrabex.videoderbeta.utils.pushbanner.PushBannerManager;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class VideoderFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            String messageType = message.getData().get("type");
            // A message without a type key throws here and is only logged.
            if (messageType.equals("notification")) {
                NotificationHelper.dispatchPush(this, new PushPacket(message.getData()));
            } else if (messageType.equals("home_banner")) {
                new PushBannerManager().saveFromMap(message.getData());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
