/*
 * Extends AdContainer with an index, a pair of floats and a scale factor, all set at construction
 * and returned as given. The weak hold on the ViewGroup and the slot are inherited unchanged.
 */
package com.norderia.ads.fetch.core.model.ad.sdk;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.ViewGroup;

import com.norderia.ads.fetch.core.model.ad.AdContainer;

public class SizedContainer extends AdContainer {

    private int index;
    private Pair<Float, Float> size;
    private float scale;

    /**
     * Nothing is checked here: size may be null, and the Pair is shared with the caller rather
     * than copied.
     */
    public SizedContainer(@NonNull ViewGroup container, int slot, int index, Pair<Float, Float> size,
                          float scale) {
        super(container, slot);
        this.index = index;
        this.size = size;
        this.scale = scale;
    }

    public Pair<Float, Float> getSize() {
        return size;
    }

    public float getScale() {
        return scale;
    }

    public int getIndex() {
        return index;
    }
}
