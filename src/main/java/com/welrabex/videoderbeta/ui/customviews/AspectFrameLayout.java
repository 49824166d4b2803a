/*
 * A FrameLayout that, in aspect mode, replaces the height it is offered with one derived from its
 * width before the normal frame measuring runs; both setters re-layout only on a real change.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * In aspect mode its height follows its width by the aspect ratio (width / height); otherwise it
 * measures like a plain FrameLayout.
 */
public class AspectFrameLayout extends FrameLayout {
    private float aspectRatio = 16f / 9f;
    private boolean aspectMode = true;

    public AspectFrameLayout(Context context) {
        this(context, null);
    }

    public AspectFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        // Zero or negative ratios are ignored, since onMeasure divides by the ratio.
        if (aspectRatio <= 0 || aspectRatio == this.aspectRatio) return;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setAspectMode(boolean aspectMode) {
        if (aspectMode == this.aspectMode) return;
        this.aspectMode = aspectMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width carries no usable size, so the parent's height spec is kept in that
        // case.
        if (aspectMode && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is forced exactly, overriding the parent's height limit: width 1080 at
            // 16/9 gives 1080 / 1.778 = 607.5, rounded to 608.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
