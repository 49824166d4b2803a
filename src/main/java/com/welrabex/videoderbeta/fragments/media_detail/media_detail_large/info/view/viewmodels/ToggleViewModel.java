/*
 * Holds one enabled flag fixed at construction.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

public class ToggleViewModel {
    private boolean enabled;

    public ToggleViewModel(boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
