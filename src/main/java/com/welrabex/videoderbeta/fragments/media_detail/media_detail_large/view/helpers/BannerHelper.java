/*
 * Loads the banner image into a single SimpleDraweeView and tints it with an overlay that can be
 * shown or cleared, with or without animation. Callers pick a source with setLowResUrl or
 * setImageUrl, which flip useImageUrl, and then call setPlaceholder, which decides what actually
 * loads. lastUrl remembers the loaded URL so that repeated calls with the same source do not
 * reload it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;

public class BannerHelper {
    private SimpleDraweeView bannerView;
    private String lowResUrl, imageUrl, thumbnailUrl;
    private boolean useImageUrl = false;
    private String lastUrl = null;
    private ValueAnimator colorAnimator;
    /**
     * Current tint, kept in a field so that a new animation starts from wherever the previous one
     * stopped.
     */
    int overlayColor = 0;

    public BannerHelper(View rootView) {
        bannerView = rootView.findViewById(R.id.banner_image_view);
        bannerView.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.BLACK));
        setOverlayVisible(true, false);
    }

    public void setOverlayVisible(boolean to, boolean animate) {
        // Cancelling first stops an older animation from writing overlayColor after this call.
        if (colorAnimator != null)
            colorAnimator.cancel();

        if (animate) {
            // Interpolates through ArgbEvaluator over 160 ms from the current tint to either the
            // shown overlay value or 0, retinting the view on every frame.
            colorAnimator = to ? ValueAnimator.ofInt(overlayColor, 0x66000000) : ValueAnimator.ofInt(overlayColor, 0);
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.setDuration(160);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    overlayColor = (int) animation.getAnimatedValue();
                    TintHelper.setTint(bannerView, overlayColor);
                }
            });
            colorAnimator.start();
        } else {
            overlayColor = !to ? 0 : 0x66000000;
            TintHelper.setTint(bannerView, overlayColor);
        }
    }

    public void setLowResUrl(String lowResUrl) {
        // Choosing the low-res source clears imageUrl, so setPlaceholder takes its low-res branch.
        this.lowResUrl = lowResUrl;
        imageUrl = null;
        useImageUrl = false;
    }

    public void setImageUrl(@Nullable String thumbnailUrl, String imageUrl) {
        if (AppUtils.StringUtils.isEmpty(new String[]{imageUrl})) {
            //ignore an empty imageUrl
            return;
        }
        // Only a non-empty imageUrl switches to the full image; a null or empty thumbnail is
        // simply not used as the low-res preview.
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
        useImageUrl = true;
    }

    public void setPlaceholder(Drawable placeholder) {
        // With no source at all, the given drawable is shown and lastUrl is cleared, so the next
        // URL always loads. Otherwise useImageUrl picks the branch. imageUrl is null whenever
        // useImageUrl is false and non-empty whenever it is true, so the low-res branch is reached
        // only with a non-empty lowResUrl.
        if (AppUtils.StringUtils.isEmpty(new String[]{lowResUrl}) && AppUtils.StringUtils.isEmpty(new String[]{imageUrl})) {
            bannerView.getHierarchy().setImage(placeholder, 0, true);
            lastUrl = null;
        } else if (!useImageUrl) {
            if (!lowResUrl.equals(lastUrl)) {
                bannerView.setImageURI(lowResUrl);
                lastUrl = lowResUrl;
            }
        } else if (!imageUrl.equals(lastUrl)) {
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            if (!AppUtils.StringUtils.isEmpty(new String[]{thumbnailUrl}))
                controller.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUrl)).build());
            // Every "3000" in the URL becomes "6000", so a path segment /3000/ turns into /6000/,
            // while lastUrl keeps the unmodified URL for comparison. The thumbnail, when present,
            // serves as Fresco's low-res image while the main request loads.
            controller.setAutoPlayAnimations(true).setUri(imageUrl.replace("3000", "6000"));
            bannerView.setController(controller.build());
            lastUrl = imageUrl;
        }
    }

    public void setBannerVisibility(final int visibility, boolean delay) {
        // With delay the change is posted to the view and applied 300 ms later, so a pending
        // delayed change still runs after any immediate change made in the meantime.
        if (delay) {
            bannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerView.setVisibility(visibility);
                }
            }, 300);
        } else {
            bannerView.setVisibility(visibility);
        }
    }
}
