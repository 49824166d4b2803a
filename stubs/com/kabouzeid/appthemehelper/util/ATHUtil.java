/*
 * Stand-in for app-theme-helper's ATHUtil (theme attribute look-ups) in the modified copy the app
 * calls; the library is not served.
 */
package com.kabouzeid.appthemehelper.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Resolves attributes of a context's theme.
 */
public final class ATHUtil {

    private ATHUtil() {
    }

    /**
     * The colour an attribute holds (the default colour of a colour state list); 0 when unset.
     */
    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The drawable an attribute holds, e.g. selectableItemBackground; null when unset.
     */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The dimension in pixels an attribute holds, e.g. actionBarSize; 0 when unset.
     */
    public static int resolveDimension(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }
}
