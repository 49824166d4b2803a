/*
 * Stand-in for app-theme-helper's ColorUtil (colour maths) in the modified copy the app calls
 * under minified names (com.kabouzeid.appthemehelper.b.b_2); the library is not served.
 */
package com.kabouzeid.appthemehelper.b;

import android.graphics.Color;

/**
 * Colour maths on ARGB ints.
 */
public final class b_2 {

    private b_2() {
    }

    /**
     * Scales the HSV value (brightness) by factor: below 1 darker, above 1 lighter. Alpha stays.
     */
    public static int a(int color, float factor) {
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
    public static int b(int color) {
        return a(color, 0.9f);
    }

    /**
     * The colour with its alpha set to alpha (0..1).
     */
    public static int b(int color, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * The colour lightened by a tenth.
     */
    public static int c(int color) {
        return a(color, 1.1f);
    }

    /**
     * The colour with its alpha multiplied by factor.
     */
    public static int c(int color, float factor) {
        return b(color, Color.alpha(color) / 255f * factor);
    }

    /**
     * Whether the colour is light, so dark text reads on it (perceived luminance of sRGB).
     */
    public static boolean d(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }
}
