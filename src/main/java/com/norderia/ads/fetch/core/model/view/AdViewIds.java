/*
 * Holds the layout resource and three view ids that BaseAdView uses to inflate an ad layout and
 * look up its primary, clickable and image views; the values are fixed at construction and read
 * through getters.
 */
package com.norderia.ads.fetch.core.model.view;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

public class AdViewIds {
    @LayoutRes
    private int layoutId;

    @IdRes
    private int primaryId;
    @IdRes
    private int clickId;
    @IdRes
    private int imageId;

    /**
     * Ids are stored as given, without any check.
     */
    public AdViewIds(@LayoutRes int layoutId,
                     @IdRes int primaryId,
                     @IdRes int clickId,
                     @IdRes int imageId) {
        this.layoutId = layoutId;

        this.primaryId = primaryId;
        this.clickId = clickId;
        this.imageId = imageId;
    }

    @IdRes
    public int getImageId() {
        return imageId;
    }

    @IdRes
    public int getClickId() {
        return clickId;
    }

    @IdRes
    public int getPrimaryId() {
        return primaryId;
    }

    @LayoutRes
    public int getLayoutId() {
        return layoutId;
    }
}
