/*
 * Groups the view that should receive an ad click with optional secondary views. When secondary
 * views exist they take priority: click fires only the first of them, and applyVisibility changes
 * only them and leaves the primary view untouched. Otherwise both methods act on the primary view.
 */
package com.norderia.ads.fetch.core.model.view.nativead2;

import android.support.annotation.Nullable;
import android.view.View;

import com.norderia.ads.other.InternalUtils;

import java.util.List;

public class ClickableViews {
    private View primaryView;
    @Nullable
    private List<View> secondaryViews;

    public ClickableViews(View primaryView, @Nullable List<View> secondaryViews) {
        this.primaryView = primaryView;
        this.secondaryViews = secondaryViews;
    }

    @Nullable
    public List<View> getSecondaryViews() {
        return secondaryViews;
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public void click() {
        if (InternalUtils.isNullOrEmpty(getSecondaryViews())) {
            primaryView.performClick();
        } else {
            // With several secondary views, the rest are not clicked.
            getSecondaryViews().get(0).performClick();
        }
    }

    public void applyVisibility(int visibility) {
        if (InternalUtils.isNullOrEmpty(getSecondaryViews())) {
            primaryView.setVisibility(visibility);
        } else {
            for (View view : secondaryViews) {
                view.setVisibility(visibility);
            }
        }
    }
}
