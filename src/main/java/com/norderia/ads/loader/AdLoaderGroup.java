package com.norderia.ads.loader;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The SDK loaders of the app, looked up by SDK id.
 */
public class AdLoaderGroup {

    @NonNull
    private final AdLoader[] loaders;

    public AdLoaderGroup(AdLoader[] loaders) {
        this.loaders = loaders == null ? new AdLoader[0] : loaders;
    }

    /**
     * Throws when no loader has this SDK id, since every fetch needs its SDK.
     */
    @NonNull
    public AdLoader getLoader(int sdkId) {
        for (AdLoader loader : loaders) {
            if (loader.getSdkId() == sdkId) {
                return loader;
            }
        }
        throw new IllegalArgumentException("no ad loader for sdk " + sdkId);
    }

    public void attachContext(Context context) {
        for (AdLoader loader : loaders) {
            loader.setContext(context);
        }
    }

    /**
     * Starts the SDK ahead of its first fetch; a started SDK is left as it is.
     */
    public void prefetch(int sdkId, String placementId, boolean inBackground) {
        getLoader(sdkId).init(placementId, inBackground);
    }
}
