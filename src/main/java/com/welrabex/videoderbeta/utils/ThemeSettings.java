package com.welrabex.videoderbeta.utils;

import android.content.Context;

import com.kabouzeid.appthemehelper.b_2;

/**
 * Snapshot of theme values read once at construction. It doesn't follow later theme changes.
 */
@SuppressWarnings("WeakerAccess")
public class ThemeSettings {
    public boolean isDark;
    public int primaryColor;
    public int accentColor;
    /**
     * Lists and indicators take the accent colour in the night theme, where the primary colour
     * would not stand out from the dark background.
     */
    public boolean useAccentColor;

    public ThemeSettings(Context context) {
        isDark = b_2.d(context);
        primaryColor = b_2.e(context);
        accentColor = b_2.k(context);
        useAccentColor = isDark;
    }
}
