/*
 * When Firebase issues a new token, stores it in AppPreferences and sends it to the server at once
 * through a synchronous TokenUpdateTask; any failure is logged, and the new token stays stored.
 */
package com.welrabex.videoderbeta.firebase;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class VideoderFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        try {
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
            AppPreferences.setFirebaseToken(firebaseToken);
            new TokenUpdateTask(this).executeSync();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
