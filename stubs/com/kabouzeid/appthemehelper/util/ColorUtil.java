/*
 * Stand-in for app-theme-helper's ColorUtil (colour maths) in the modified copy the app calls;
 * the library is not served.
 */
package com.kabouzeid.appthemehelper.util;

import android.graphics.Color;

/**
 * Colour maths on ARGB ints.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Scales the HSV value (brightness) by factor: below 1 darker, above 1 lighter. Alpha stays.
     */
    public static int shiftColor(int color, float factor) {
        if (factor == 1f) {
            return color;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The colour darkened by a tenth.
     */
    public static int darkenColor(int color) {
        return shiftColor(color, 0.9f);
    }

    /**
     * The colour with its alpha set to alpha (0..1).
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * The colour lightened by a tenth.
     */
    public static int lightenColor(int color) {
        return shiftColor(color, 1.1f);
    }

    /**
     * The colour with its alpha multiplied by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        return withAlpha(color, Color.alpha(color) / 255f * factor);
    }

    /**
     * Whether the colour is light, so dark text reads on it (perceived luminance of sRGB).
     */
    public static boolean isColorLight(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }
}
