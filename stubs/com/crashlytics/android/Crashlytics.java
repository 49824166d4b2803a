/*
 * Stand-in for Crashlytics (com.crashlytics.android), which is not served. Caught exceptions are
 * written to the local log with the user id, nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Logs handled exceptions locally.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static volatile String userIdentifier;

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "crash reports are logged locally");
    }

    /**
     * Writes the exception and its stack trace to the log.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "handled exception" + (userIdentifier != null ? " (user " + userIdentifier + ")" : ""),
                throwable);
    }

    /**
     * The user id that later log lines carry.
     */
    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
