/*
 * Builds a media cell whose thumbnail is sized once, at construction, from ratio pairs that its
 * source supplies. The source is also passed to the base holder as its media action listener.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

public class AspectRatioViewHolder extends MediaViewHolder {

    float[][] ratios;

    public AspectRatioViewHolder(View itemView, ThemeSettings themeSettings, AspectRatioSource mediaViewHolderSource) {
        super(itemView,themeSettings,mediaViewHolderSource);
        // ratios must be set before applyAspectRatio runs, because the selection reads this field.
        ratios=mediaViewHolderSource.getRatios();
        applyAspectRatio();
    }

    // Resizes the thumbnail to the width and ratio picked from the available ratios
    private void applyAspectRatio() {
        // A usable result is a two-element array holding a pixel width and a width-to-height
        // ratio. A null result, or one of any other length, leaves the layout untouched.
        float[] r = VideoderUtils.selectAdAspectRatio(ratios, AppUtils.dpToPx(141f), 1.6588235F);
        if (r != null && r.length == 2) {
            int w = (int) r[0];
            float h = r[1];
            // The item root must be a ConstraintLayout, or this cast throws ClassCastException.
            ConstraintLayout cl = (ConstraintLayout) itemView;
            if (w > 0 && w != thumbnailView.getMeasuredWidth()) {
                android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
                constraintSet.clone(cl);
                constraintSet.constrainWidth(thumbnailView.getId(), w);
                // With the h prefix, the height follows from the width. For example, r = {400,
                // 1.5} gives a thumbnail 400px wide with ratio "h,1.5:1", so about 267px tall.
                constraintSet.setDimensionRatio(thumbnailView.getId(), String.format("h,%s:1", String.valueOf(h)));
                constraintSet.applyTo(cl);
            }
        }
    }

    public interface AspectRatioSource extends MediaViewHolder.MediaActionListener {

        float[][] getRatios();

    }

}
