/*
 * Holds the view ids for a banner layout. The layout, container, icon and clickable parent ids go
 * to AdViewIds, and this class adds one more id, which BannerAdView uses to find its banner
 * container.
 */
package com.norderia.ads.fetch.core.model.view.banner;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.norderia.ads.fetch.core.model.view.AdViewIds;

public class BannerViewConfig extends AdViewIds {
    @IdRes
    private int closeButtonId;

    public BannerViewConfig(@LayoutRes int layoutId,  @IdRes int container, @IdRes int icon, @IdRes int parentClickableLayoutId, @IdRes int closeButtonId) {
        super(layoutId, container, parentClickableLayoutId, icon);
        this.closeButtonId = closeButtonId;
    }

    @IdRes
    public int getCloseButtonId() {
        return closeButtonId;
    }

}
