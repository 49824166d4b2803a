/*
 * Stand-in for app-theme-helper's ThemeStore in the modified copy the app calls; the library is
 * not served. Written from the app's calls: the theme colours and the night-mode flag are kept in
 * SharedPreferences and changed through an editor.
 */
package com.kabouzeid.appthemehelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.welrabex.videoderbeta.R;

/**
 * The stored theme: a primary colour for day and one for night, the accent colour and the
 * night-mode flag. A colour never stored is read from the current theme (colorPrimary,
 * colorAccent).
 */
public final class ThemeStore {

    private static final String PREFS = "[[kabouzeid_app-theme-helper]]";
    private static final String KEY_PRIMARY = "primary_color";
    private static final String KEY_PRIMARY_NIGHT = "primary_color_night";
    private static final String KEY_ACCENT = "accent_color";
    private static final String KEY_DARK = "is_dark";

    private ThemeStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The colour attribute of the context's theme; the application context carries no theme of its
     * own, so there the manifest's application theme answers.
     */
    private static int themeColor(Context context, int attr) {
        if (context == context.getApplicationContext() && context.getApplicationInfo().theme != 0) {
            context = new ContextThemeWrapper(context, context.getApplicationInfo().theme);
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Starts an edit of the stored theme; nothing is written until the editor's commit().
     */
    public static Editor editTheme(Context context) {
        return new Editor(context);
    }

    /**
     * The app's theme style for the current mode; with dialog true the floating dialog variant.
     */
    public static int activityTheme(Context context, boolean dialog) {
        if (isDark(context)) {
            return dialog ? R.style.AppTheme_Dark_Dialog : R.style.AppTheme_Dark;
        }
        return dialog ? R.style.AppTheme_Dialog : R.style.AppTheme;
    }

    /**
     * Flips night mode and writes it at once.
     */
    public static void toggleDark(Context context) {
        toggleDark(context, true);
    }

    /**
     * Flips night mode and returns the new value; with commitNow false the write goes on in the
     * background.
     */
    public static boolean toggleDark(Context context, boolean commitNow) {
        boolean dark = !isDark(context);
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(KEY_DARK, dark);
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
        return dark;
    }

    /**
     * Whether night mode is on.
     */
    public static boolean isDark(Context context) {
        return prefs(context).getBoolean(KEY_DARK, false);
    }

    /**
     * The primary colour of the current mode.
     */
    public static int primaryColor(Context context) {
        if (isDark(context)) {
            return primaryColorNight(context);
        }
        return prefs(context).getInt(KEY_PRIMARY, themeColor(context, R.attr.colorPrimary));
    }

    /**
     * The primary colour stored for night mode.
     */
    public static int primaryColorNight(Context context) {
        return prefs(context).getInt(KEY_PRIMARY_NIGHT, themeColor(context, R.attr.colorPrimary));
    }

    /**
     * The status bar colour: the primary colour darkened.
     */
    public static int statusBarColor(Context context) {
        return ColorUtil.darkenColor(primaryColor(context));
    }

    /**
     * The accent colour.
     */
    public static int accentColor(Context context) {
        return prefs(context).getInt(KEY_ACCENT, themeColor(context, R.attr.colorAccent));
    }

    /**
     * Collects colour changes and writes them together in commit().
     */
    public static final class Editor {
        private final Context context;
        private final SharedPreferences.Editor editor;

        Editor(Context context) {
            this.context = context;
            this.editor = prefs(context).edit();
        }

        /**
         * Primary colour of the mode the app is in now.
         */
        public Editor primaryColor(int color) {
            editor.putInt(isDark(context) ? KEY_PRIMARY_NIGHT : KEY_PRIMARY, color);
            return this;
        }

        /**
         * Primary colour for night mode.
         */
        public Editor primaryColorNight(int color) {
            editor.putInt(KEY_PRIMARY_NIGHT, color);
            return this;
        }

        /**
         * Accent colour.
         */
        public Editor accentColor(int color) {
            editor.putInt(KEY_ACCENT, color);
            return this;
        }

        /**
         * Writes the changes.
         */
        public void commit() {
            editor.commit();
        }
    }
}
