/*
 * Holds an ad's target AdContainer, a visible flag that starts true, and whether the state came
 * from cache. BaseAd.attachTo reuses a state whose isFromCache is true by calling setContainer.
 * Otherwise it asks the subclass for a new state.
 */
package com.norderia.ads.fetch.core.model.ad;

import android.support.annotation.NonNull;

public class ContainerState {
    private boolean visible = true;
    protected @NonNull
    AdContainer container;
    private boolean fromCache;

    public ContainerState(@NonNull AdContainer container, boolean fromCache){
        this.container = container;
        this.fromCache = fromCache;
    }

    /**
     * Only the container actually changes here; fromCache keeps its constructor value, so a cached
     * state stays reusable across repeated attaches.
     */
    public void setContainer(@NonNull AdContainer container) {
        this.container = container;
        this.fromCache = fromCache;
    }

    public @NonNull
    AdContainer getContainer() {
        return container;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
