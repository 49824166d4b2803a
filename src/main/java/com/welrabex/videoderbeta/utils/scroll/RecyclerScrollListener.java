/*
 * Bridges RecyclerView scrolling to a ScrollController, so that a view can slide out of sight as
 * the list scrolls. It registers itself on the given RecyclerView, forwards each scroll delta
 * while the controller is enabled and visible, and when scrolling settles tells the controller
 * whether to auto-hide or show.
 */
package com.welrabex.videoderbeta.utils.scroll;

import android.support.v7.widget.RecyclerView;

import com.welrabex.videoderbeta.ui.animation.VisibilityMode;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Running sum of vertical scroll since this listener was created. Scrolling up subtracts, and
     * it is never reset, even when the controller is replaced.
     */
    private int scrolledDistance = 0;
    private ScrollController controller;

    public RecyclerScrollListener(RecyclerView recyclerView, ScrollController controller) {
        this.controller = controller;
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);

        if (controller != null) {
            // Accumulated even while the controller is disabled, so the idle decision reflects all
            // scrolling so far.
            scrolledDistance += dy;
            if (controller.isEnabled() && controller.isVisible()) {
                controller.onScroll(dy);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (controller != null && controller.isVisible() && controller.isEnabled()) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Example: with a hide height of 150 and 400 px scrolled down in total, the
                // controller gets auto; at 100 px it gets show.
                controller.onStateChanged(scrolledDistance > controller.getHideHeight() ? VisibilityMode.auto : VisibilityMode.show);
            }
        }
    }

    public ScrollController getController() {
        return controller;
    }

    public void setController(ScrollController controller) {
        this.controller = controller;
    }
}
