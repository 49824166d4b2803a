/*
 * Stand-in for app-theme-helper's ATHUtil (theme attribute look-ups) in the modified copy the app
 * calls under minified names (com.kabouzeid.appthemehelper.b.a_2); the library is not served.
 */
package com.kabouzeid.appthemehelper.b;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Resolves attributes of a context's theme.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * The colour an attribute holds (the default colour of a colour state list); 0 when unset.
     */
    public static int a(Context context, int attr) {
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
    public static Drawable b(Context context, int attr) {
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
    public static int c(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }
}
