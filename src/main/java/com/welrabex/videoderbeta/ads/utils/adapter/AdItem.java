/*
 * Base for feed rows that carry either an ad (type 999) or a text filler (type 998); the
 * constructor that is used sets the type, and subclasses decide what release frees.
 */
package com.welrabex.videoderbeta.ads.utils.adapter;

import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public abstract class AdItem {

    public static final int TYPE_FILLER = 998;
    public static final int TYPE_AD = 999;

    protected int type;
    protected TypedText text;
    protected BaseAd ad;


    /**
     * Leaves type at 0, which matches neither constant.
     */
    public AdItem() {

    }

    public AdItem(BaseAd ad) {
        this.ad = ad;
        type = TYPE_AD;
    }

    public AdItem(TypedText text) {
        this.text = text;
        type = TYPE_FILLER;
    }

    public BaseAd getAd() {
        return ad;
    }

    public TypedText getTypedText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public abstract void release();
}
