/*
 * Holds one shared Google Analytics tracker, created on the first successful initialize with a
 * fixed tracking ID, for package code such as ScreenTracker to read.
 */
package com.welrabex.videoderbeta.analytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker {

    static Tracker gaTracker;

    public static void initialize(Context context) {
        try {
            if (gaTracker == null) {
                gaTracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
            }
        } catch (Exception e) {
            // On failure the tracker stays null, so callers of getTracker must check for null.
            Crashlytics.logException(e);
        }
    }

    static synchronized Tracker getTracker() {
        return gaTracker;
    }
}
