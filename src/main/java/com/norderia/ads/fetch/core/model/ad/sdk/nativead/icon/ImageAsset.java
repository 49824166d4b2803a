/*
 * Icon asset given either by an image URL or by a drawable resource id, always with a label.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public class ImageAsset implements Asset {

    @DrawableRes
    private int drawableRes;

    @NonNull
    private String imageUrl;

    @NonNull
    private String label;

    /**
     * The URL constructor leaves drawableRes at 0.
     */
    public ImageAsset(@NonNull String imageUrl, @NonNull String label) {
        this.imageUrl = imageUrl;
        this.label = label;
    }

    /**
     * The resource constructor leaves imageUrl null, so getImageUrl returns null for assets built
     * this way.
     */
    public ImageAsset(@DrawableRes int drawableRes, @NonNull String label) {
        this.drawableRes = drawableRes;
        this.label = label;
    }

    @DrawableRes
    public int getDrawableRes() {
        return drawableRes;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    public String getLabel() {
        return label;
    }
}
