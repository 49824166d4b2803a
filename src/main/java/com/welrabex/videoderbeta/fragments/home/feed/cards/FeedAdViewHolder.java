/*
 * Frames an ad card with a thin rounded outline when the ad can be shown, and strips the frame and
 * padding when it cannot. The outline drawable is built once in the constructor and reused on
 * every bind. The two-argument constructor turns on the horizontal inset by default.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import minelio.norderia.com.internal.AppUtils;

public class FeedAdViewHolder extends FeedViewHolder {
    private ConstraintLayout root;
    private View adContainer;
    /**
     * Taken from a dimension resource as a whole pixel offset. Always used for the top and bottom
     * padding, and for the sides only when withInset is true.
     */
    private int padding;
    private boolean withInset;
    private Drawable background;

    public FeedAdViewHolder(View itemView, FeedViewHolderHost host) {
        this(itemView, host, true);
    }

    public FeedAdViewHolder(View itemView, FeedViewHolderHost host, boolean withInset) {
        super(itemView, host);
        this.root = itemView.findViewById(R.id.ad_root);
        this.adContainer = itemView.findViewById(R.id.various_ad_forms_container);
        this.padding = itemView.getResources().getDimensionPixelOffset(R.dimen.padding_search_feed_style_ad);
        this.withInset = withInset;

        createBackground();
    }

    /**
     * Builds an outline-only rounded rectangle: a 1dp stroke, 3dp corners, and a color resolved
     * from the theme attribute.
     */
    private void createBackground() {
        int strokeWidth = AppUtils.dpToPx(1);
        int cornerRadius = AppUtils.dpToPx(3);
        int backgroundColor = ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation1);

        RoundRectShape rectShape = new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rectShape);
        drawable.getPaint().setColor(backgroundColor);
        drawable.getPaint().setStrokeWidth(strokeWidth);
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        Drawable[] layers = {drawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // The stroke is drawn centered on the shape's edge, so the layer is inset by half the
        // stroke to keep it inside the bounds. At density 3 the stroke is 3px and the inset is
        // (int) 1.5 = 1.
        int insetVal = (int) (strokeWidth / 2f);
        layerDrawable.setLayerInset(0, insetVal, insetVal, insetVal, insetVal);

        background = layerDrawable;
    }

    @Override
    public void bind(BaseAd ad) {
        super.bind(ad);
        // Holders are recycled, so both branches set the background and all four paddings. That
        // way one ad's frame never carries over to an ad that cannot be shown.
        if (ad.canBeShown()) {
            VideoderUtils.setBackgroundCompat(adContainer, background);
            root.setPadding(withInset ? padding : 0, padding, withInset ? padding : 0, padding);
        } else {
            VideoderUtils.setBackgroundCompat(adContainer, null);
            root.setPadding(0, 0, 0, 0);
        }
    }
}
