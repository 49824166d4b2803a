/*
 * Stretches the banner view horizontally in step with a fraction, moving between 1 and a target
 * scale that AspectHelper sets.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers;

import android.view.View;

import com.welrabex.videoderbeta.R;

public class BannerScaler {
    private View bannerView;
    private float scale;

    public BannerScaler(View root) {
        bannerView = root.findViewById(R.id.banner_image_view);
        scale = 1f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void applyScale(float fraction) {
        if(scale == 1f) {
            if(bannerView.getScaleX() != 1f) {
                bannerView.setScaleX(1f);
            }
        } else {
            // Linear from 1 at fraction 0 to scale at fraction 1; for example, scale 1.5187566 at
            // fraction 0.5 gives about 1.259.
            float current = ((scale - 1f) * fraction) + 1f;
            bannerView.setScaleX(current);
        }
    }
}
