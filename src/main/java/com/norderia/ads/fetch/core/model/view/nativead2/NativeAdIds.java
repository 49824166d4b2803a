/*
 * Extends AdViewIds with the ids NativeAdView2 needs for a native ad: the constraint layout, icon,
 * media, text, extra container, action image, call-to-action button, click area and click targets.
 * It also carries a ViewLayoutMap, which NativeAdView2 consults per display type to pick the
 * ConstraintSet source layout. It also carries a ViewRuleSet that this class stores without a
 * getter.
 */
package com.norderia.ads.fetch.core.model.view.nativead2;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.model.view.AdViewIds;

public class NativeAdIds extends AdViewIds {
    @IdRes
    private int constraintLayoutId;
    @IdRes
    private int adIconId;
    @IdRes
    private int mediaContainerId;
    @IdRes
    private int mediaImageId;

    @IdRes
    private int titleId;
    @IdRes
    private int bodyId;
    @IdRes
    private int footerId;

    @IdRes
    private int customContainerId;
    @IdRes
    private int actionImageId;

    @IdRes
    private int clickAreaId;
    @IdRes
    private int ctaButtonId;

    /**
     * The view with this id becomes the primary view of ClickableViews, separate from the
     * primaryId passed to the base class.
     */
    @IdRes
    private int primaryClickId;
    /**
     * May be null or empty, in which case NativeAdView2 builds ClickableViews without secondary
     * views; ids that resolve to no view are skipped.
     */
    @IdRes
    private int[] secondaryClickIds;

    @NonNull
    private ViewRuleSet ruleSet;
    @NonNull
    private ViewLayoutMap layoutMap;

    public NativeAdIds(@LayoutRes int layoutId,
                       @IdRes int constraintLayoutId,
                       @IdRes int adIconId,

                       @IdRes int mediaContainerId,
                       @IdRes int mediaImageId,

                       @IdRes int titleId,
                       @IdRes int bodyId,
                       @IdRes int footerId,

                       @IdRes int customContainerId,
                       @IdRes int actionImageId,

                       @IdRes int clickId,
                       @IdRes int imageId,
                       @IdRes int clickAreaId,
                       @IdRes int ctaButtonId,

                       @IdRes int primaryId,
                       @IdRes int primaryClickId,
                       @IdRes int[] secondaryClickIds,
                       @NonNull ViewRuleSet ruleSet,
                       @NonNull ViewLayoutMap layoutMap
    ) {
        // Only layoutId, primaryId, clickId and imageId go to the base class. The constructor
        // takes them interleaved with the native ids, and all are plain ints, so callers must
        // match the parameter order exactly.
        super(layoutId, primaryId, clickId, imageId);

        this.constraintLayoutId = constraintLayoutId;
        this.adIconId = adIconId;

        this.mediaContainerId = mediaContainerId;
        this.mediaImageId = mediaImageId;

        this.titleId = titleId;
        this.bodyId = bodyId;
        this.footerId = footerId;

        this.customContainerId = customContainerId;
        this.actionImageId = actionImageId;
        this.clickAreaId = clickAreaId;
        this.ctaButtonId = ctaButtonId;

        this.primaryClickId = primaryClickId;
        // The array is kept by reference and getSecondaryClickIds returns that same array, so
        // later changes by the caller show through.
        this.secondaryClickIds = secondaryClickIds;

        this.ruleSet = ruleSet;
        this.layoutMap = layoutMap;
    }

    @IdRes
    public int getConstraintLayoutId() {
        return constraintLayoutId;
    }

    @IdRes
    public int getAdIconId() {
        return adIconId;
    }

    @IdRes
    public int getMediaContainerId() {
        return mediaContainerId;
    }

    @IdRes
    public int getMediaImageId() {
        return mediaImageId;
    }

    @IdRes
    public int getTitleId() {
        return titleId;
    }

    @IdRes
    public int getBodyId() {
        return bodyId;
    }

    @IdRes
    public int getFooterId() {
        return footerId;
    }

    @IdRes
    public int getClickAreaId() {
        return clickAreaId;
    }

    @IdRes
    public int getActionImageId() {
        return actionImageId;
    }

    @IdRes
    public int getCtaButtonId() {
        return ctaButtonId;
    }

    @IdRes
    public int getCustomContainerId() {
        return customContainerId;
    }

    @IdRes
    public int getPrimaryClickId() {
        return primaryClickId;
    }

    @IdRes
    public int[] getSecondaryClickIds() {
        return secondaryClickIds;
    }

    /**
     * NativeAdView2 calls this only when the display type changes between renders.
     */
    @NonNull
    public ViewLayoutMap getLayoutMap() {
        return layoutMap;
    }
}
