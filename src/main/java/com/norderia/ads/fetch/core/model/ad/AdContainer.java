/*
 * Pairs a host ViewGroup with an integer slot. The group is held only through a WeakReference, so
 * this object never keeps the view alive, and getView returns null once the view has been
 * collected.
 */
package com.norderia.ads.fetch.core.model.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class AdContainer {
    @NonNull
    private WeakReference<ViewGroup> viewRef;
    private int slot;
    /**
     * BaseAd.attachTo passes this slot to the VisibilityTracker, and that tracker's slot id
     * decides when a show is counted again.
     */
    public AdContainer(@NonNull ViewGroup container, int slot){
        viewRef = new WeakReference<>(container);
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    public @Nullable
    ViewGroup getView(){
        return viewRef == null? null : viewRef.get();
    }
}
