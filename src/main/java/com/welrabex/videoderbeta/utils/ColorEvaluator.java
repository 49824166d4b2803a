/*
 * Interpolates between two ARGB colours packed in Integer values, channel by channel, for use by
 * property animators.
 */
package com.welrabex.videoderbeta.utils;

import android.animation.TypeEvaluator;

@SuppressWarnings("WeakerAccess")
public class ColorEvaluator implements TypeEvaluator {

    private ColorEvaluator fallbackEvaluator;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        if (fallbackEvaluator != null) {
            return fallbackEvaluator.evaluate(fraction, startValue, endValue);
        }
        // Each channel moves by fraction times its difference, truncated to int. From 0xFF000000
        // to 0xFFFFFFFF at 0.5, alpha stays 255 and each colour channel becomes 127, giving
        // 0xFF7F7F7F.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }
}
