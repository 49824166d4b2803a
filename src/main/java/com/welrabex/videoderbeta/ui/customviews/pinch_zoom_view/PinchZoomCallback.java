package com.welrabex.videoderbeta.ui.customviews.pinch_zoom_view;

/**
 * Told when a pinch changed the zoom state of a {@link PinchZoomDetectView}.
 */
public interface PinchZoomCallback {
    void onZoomedIn();

    void onZoomedOut();
}
