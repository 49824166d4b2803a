package com.evrolix.simpletutorialtooltip.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often each keyed tooltip has been shown, in its own preferences file.
 */
public final class TooltipDisplayStore {
    private static final String PREFS = "simple_tutorial_tooltip";

    private TooltipDisplayStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A tooltip without a key always shows. A keyed one shows until it was shown maxCount times;
     * a maxCount below 1 means once.
     */
    public static boolean shouldShow(Context context, int key, int maxCount, boolean hasKey) {
        if (!hasKey) return true;
        return prefs(context).getInt("shown_" + key, 0) < Math.max(1, maxCount);
    }

    public static void recordShown(Context context, int key) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt("shown_" + key, prefs.getInt("shown_" + key, 0) + 1).apply();
    }
}
