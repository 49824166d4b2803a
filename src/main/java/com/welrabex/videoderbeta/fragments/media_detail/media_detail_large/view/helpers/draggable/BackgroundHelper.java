/*
 * Paints a two-colour backdrop behind a given view and fades it as a drag offset runs from 0 to 1.
 * The top colour is black and the bottom one is the theme's elevation colour. applyAlpha moves the
 * split line and the opacity together, and updateStartValue sets where the split sits at offset 0.
 * showBackground and hideBackground attach or detach the drawable.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.draggable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.customviews.drawables.SplitColorDrawable;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class BackgroundHelper {
    private float startValue = 0f;
    private float endValue = 1f;
    private SplitColorDrawable background = new SplitColorDrawable();
    private View view;

    public BackgroundHelper(Context context, View view) {
        background.setTopColor(Color.BLACK);
        background.setBottomColor(ATHUtil.resolveColor(context, R.attr.colorBackgroundElevation3));
        this.view = view;
    }

    public void showBackground() {
        VideoderUtils.setBackgroundCompat(view, background);
    }

    public void hideBackground() {
        VideoderUtils.setBackgroundCompat(view, (Drawable) null);
    }

    public void updateStartValue(float offsetX) {
        // Computed as screen width divided by (measured height × offsetX); the cast truncates only
        // the width. For example, width 1080, height 1920 and offsetX 0.5 give 1080 / 960 = 1.125.
        startValue = (int) AppUtils.getScreenWidth(view.getContext()) / (view.getMeasuredHeight() * offsetX);
    }

    public void updateStartValueDelayed(final float offsetX) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStartValue(offsetX);
            }
        }, 120);
    }

    public void applyAlpha(float alpha) {
        // Offset 0 gives split startValue and opacity 255; offset 1 gives split 1 and opacity 0.
        // For example, startValue 0.2 and alpha 0.5 give split 0.6 and opacity 127.
        background.setSplitRatio(startValue + (endValue - startValue) * alpha);
        background.setAlpha((int) ((1 - alpha) * 255));
        // Only values strictly between 0 and 1 re-attach a detached backdrop.
        if (alpha != 1 && alpha != 0) {
            if (view.getBackground() == null) showBackground();
        }
    }
}
