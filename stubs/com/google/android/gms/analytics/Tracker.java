/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), whose implementation
 * is not served. Hits are logged locally.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the current screen name and sends hits with it.
 */
public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Sets the screen that later hits belong to.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Sends a hit built by a hit builder, with the current screen name.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        Log.i("GoogleAnalytics", trackingId + " " + params);
    }
}
