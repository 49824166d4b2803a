package com.welrabex.videoderbeta.ui.customviews;

import android.view.View;

/**
 * Sizes a view to aspectRatio, which is width divided by height. Every cast truncates, so a result
 * can be a pixel short of the exact ratio.
 */
public class MeasureHelper {
    private Integer measuredWidth = null;
    private Integer measuredHeight = null;
    private double aspectRatio;

    public MeasureHelper(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec, double targetAspectRatio) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED is treated as unbounded. If both specs are UNSPECIFIED, both results stay
        // near Integer.MAX_VALUE.
        int width = widthMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec.getSize(heightMeasureSpec);

    // Just stretch view if both dimensions exactly specified
        if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
            measuredWidth = width;
            measuredHeight = height;
        }
        // We try to maximize only one of the dimensions. The rule is, try to make it fit,
        // then try to make it fit by maximizing dimension with heigher image:view ratio
        else if (heightMode == View.MeasureSpec.EXACTLY) { // Fit for height
            // Example: height EXACTLY 900, width AT_MOST 1000, ratio 16/9. Width is min(1000,
            // 1600) = 1000, and height is 1000 / (16/9) = 562.
            measuredWidth = (int) Math.min(width, height * targetAspectRatio);
            measuredHeight = (int) (measuredWidth / targetAspectRatio);
        } else if (widthMode == View.MeasureSpec.EXACTLY) { // Fit for width
            measuredHeight = (int) Math.min(height, width / targetAspectRatio);
            measuredWidth = (int) (measuredHeight * targetAspectRatio);
        } else { // Neither dimension specified, so try to fit it
            if (width > height * targetAspectRatio) { // Image is higher
                measuredHeight = height;
                measuredWidth = (int) (measuredHeight * targetAspectRatio);
            } else { // Image is wider
                measuredWidth = width;
                measuredHeight = (int) (measuredWidth / targetAspectRatio);
            }
        }
    }

    /**
     * Throws until measure() has run once. After that it returns the result of the last call.
     */
    public int getMeasuredWidth() {
        if(measuredWidth == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        if(measuredHeight == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredHeight;
    }


    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
