package com.welrabex.videoderbeta.utils;

import android.util.Log;

/**
 * The app's log lines, written to the Android log under the tag "Videoder" or the one given.
 */
public class Logger {

    private static final String TAG = "Videoder";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }
}
