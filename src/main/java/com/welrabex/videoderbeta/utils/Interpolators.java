/*
 * Supplies new time curves for view animations: one that slows toward its end for entering views,
 * one that speeds up for leaving views.
 */
package com.welrabex.videoderbeta.utils;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The interpolators of views entering (decelerating) and leaving (accelerating).
 */
public class Interpolators {

    public static TimeInterpolator enterInterpolator() {
        return new DecelerateInterpolator(1.5f);
    }

    public static TimeInterpolator exitInterpolator() {
        return new AccelerateInterpolator(1.5f);
    }
}
