package com.welrabex.videoderbeta.utils;

import android.content.Context;

import com.kabouzeid.appthemehelper.ThemeStore;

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
        isDark = ThemeStore.isDark(context);
        primaryColor = ThemeStore.primaryColor(context);
        accentColor = ThemeStore.accentColor(context);
        useAccentColor = isDark;
    }
}
