/*
 * Declares a single setupWindow operation for implementers to provide.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers;

public interface Updatable {
    void setupWindow();
}
