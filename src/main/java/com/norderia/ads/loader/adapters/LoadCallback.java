package com.norderia.ads.loader.adapters;

/**
 * Told by an adapter when its SDK has started.
 */
public interface LoadCallback {
    void onLoaded();
}
