/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics); the served versions are
 * AndroidX-era. Events, user properties and screens are logged locally.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs analytics calls locally.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        // The event is only written to the device log here, while the real library records it and
        // uploads it to Firebase Analytics.
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen " + screenName + " ("
                + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()) + ")");
    }
}
