/*
 * Draws a BorderDrawable behind the for_border view and grows its two stroke widths with a
 * progress value, multiplying the second width by a ratio that AspectHelper sets.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers;

import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.customviews.drawables.BorderDrawable;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

public class BorderHelper {
    BorderDrawable border;

    public BorderHelper(View root) {
        border = new BorderDrawable();
        border.setBorderColor(0xFF818181);
        VideoderUtils.setBackgroundCompat(root.findViewById(R.id.for_border), border);
        setProgress(0f);
    }

    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * constructor calls setProgress(0).
     */
    private int borderWidth = AppUtils.dpToPx(8f);
    float progress = 0f;
    private float ratio = 1f;

    public void setRatio(float ratio) {
        this.ratio = ratio;
        setProgress(progress);
    }

    public void setProgress(float progress) {
        this.progress = progress;

        if (progress == 0) {
            border.setStrokeWidths(0, 0);
        } else {
            float vw = borderWidth * progress;
            float hw = borderWidth * progress * ratio;
            // Widths under 1 px are drawn as 0. For example, with borderWidth 16 px, progress 0.5
            // and ratio 0.6584333, the widths are 8 and about 5.27.
            border.setStrokeWidths(vw < 1f ? 0f : vw, hw < 1f ? 0f : hw);
        }
    }
}
