/*
 * Stand-in for app-theme-helper's MaterialValueHelper in the modified copy the app calls; the
 * library is not served.
 */
package com.kabouzeid.appthemehelper.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/**
 * Text colours and touch feedback that read on a light or a dark background.
 */
public final class MaterialValueHelper {

    private MaterialValueHelper() {
    }

    /**
     * Primary text colour on a background that is light (dark text) or dark (white text).
     */
    public static int getPrimaryTextColor(Context context, boolean lightBackground) {
        return lightBackground ? 0xDE000000 : Color.WHITE;
    }

    /**
     * Secondary text colour on a light or a dark background.
     */
    public static int getSecondaryTextColor(Context context, boolean lightBackground) {
        return lightBackground ? 0x8A000000 : 0xB3FFFFFF;
    }

    /**
     * A pressed-state background for a view over a dark (light ripple) or light (dark ripple)
     * background; borderless ripples reach past the view's bounds, as for toolbar icons.
     */
    public static Drawable getSelectableBackground(Context context, boolean darkBackground,
            boolean borderless) {
        int pressed = darkBackground ? 0x33FFFFFF : 0x1F000000;
        if (Build.VERSION.SDK_INT >= 21) {
            return new RippleDrawable(ColorStateList.valueOf(pressed), null,
                    borderless ? null : new ColorDrawable(Color.WHITE));
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        states.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return states;
    }
}
