/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), whose implementation is not
 * served. Trackers log their hits locally.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker for the property id.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
