/*
 * Switches the media frame between aspect presets by rewriting the ConstraintLayout constraints of
 * the for_aspect view and pushing matching values into the shared DraggableController,
 * BorderHelper and BannerScaler. applyAspectType clones the container's current constraints and
 * resets the frame to wrap-content height in aspect mode. It then applies the ratio and helper
 * values for the chosen type and writes the constraints back to the container.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.draggable.DraggableController;
import com.welrabex.videoderbeta.ui.customviews.AspectFrameLayout;

import minelio.norderia.com.internal.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AspectHelper {

    @Retention(RetentionPolicy.SOURCE)
    public @interface AspectType {
    }


    private DraggableController draggableController;
    private BorderHelper borderHelper;
    private BannerScaler bannerHelper;
    private ConstraintLayout container;
    private AspectFrameLayout aspectFrame;

    public AspectHelper(View content, ConstraintLayout container, DraggableController draggableController, BorderHelper borderHelper, BannerScaler bannerHelper) {
        this.aspectFrame = content.findViewById(R.id.for_aspect);
        this.draggableController = draggableController;
        this.borderHelper = borderHelper;
        this.bannerHelper = bannerHelper;
        this.container = container;
    }

    public float getAspectRatio() {
        return aspectFrame.getAspectRatio();
    }

    public void applyAspectType(@AspectType int type) {
        // Working on a clone and applying it once at the end makes all constraint changes land on
        // the container together; a type other than 0, 1 or 2 applies only the common reset below.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(container);
        constraints.constrainHeight(R.id.for_aspect, ViewGroup.LayoutParams.WRAP_CONTENT);

        aspectFrame.setAspectMode(true);
        aspectFrame.getLayoutParams().height = 1;
        aspectFrame.setLayoutParams(aspectFrame.getLayoutParams());

        switch (type) {
            case 1: // 16:9
                // Type 1 uses a ratio of about 16/9 with a border ratio and banner scale of 1, and
                // passes the new ratio to the drag controller along with its scale values.
                aspectFrame.setAspectRatio(1.77777f);
                draggableController.applyTopViewScale(2f, 2f, getAspectRatio());
                borderHelper.setRatio(1f);
                bannerHelper.setScale(1f);
                break;
            case 0: // wide
                // Type 0 uses the wider 2.7 ratio and hands the drag controller, border and banner
                // their own larger or smaller values to match.
                aspectFrame.setAspectRatio(2.7f);
                draggableController.applyTopViewScale(2f, 4.1559014f, getAspectRatio());
                borderHelper.setRatio(0.6584333f);
                bannerHelper.setScale(1.5187566f);
                break;
            case 2: // fills the screen
                // Type 2 turns aspect mode off, stores the screen's width-to-height ratio, removes
                // the border with ratio 0 and fixes the frame's constraint height to the screen
                // height. It leaves the drag controller and the banner scale as they were.
                aspectFrame.setAspectMode(false);
                aspectFrame.setAspectRatio(AppUtils.getScreenWidth(aspectFrame.getContext()) / AppUtils.getScreenHeight(aspectFrame.getContext()));

                borderHelper.setRatio(0f);
                constraints.constrainHeight(R.id.for_aspect, (int) AppUtils.getScreenHeight(container.getContext()));
                break;
        }

        constraints.applyTo(container);
    }
}
