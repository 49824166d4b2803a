/*
 * Stand-in for Answers (com.crashlytics.android.answers), which is not served. Events are written
 * to the local log.
 */
package com.crashlytics.android.answers;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Logs custom events locally.
 */
public class Answers extends Kit {

    private static volatile Answers instance;

    @Override
    protected void onStart(Context context) {
        instance = this;
    }

    /**
     * The kit Fabric started, or a new one when it was not started.
     */
    public static Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
