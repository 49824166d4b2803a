package com.norderia.ads.fetch;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.other.InternalUtils;

public class NextAdHolder {

    /**
     * Ad to serve next time
     */
    private
    @Nullable
    BaseAd nextAd;

    /**
     * Releases and drops the next ad if it is expired.
     *
     * @return true if a next ad is still available
     */
    public boolean discardIfExpired() {
        if (InternalUtils.AdUtils.isExpired(nextAd)) {
            if (nextAd != null) {
                nextAd.release(); //dismiss
            }
            nextAd = null;
        }
        return nextAd != null;
    }

    /**
     * return and nullify next ad.
     *
     * @return next ad to be served
     */
    @NonNull
    public BaseAd consumeNextAd() {
        if (nextAd == null) {
            throw new IllegalStateException("consumeNextAd cannot be called when nextToServeAd is null");
        }
        BaseAd ad = this.nextAd;
        nextAd = null;
        return ad;
    }

    public BaseAd peekNextAd() {
        return nextAd;
    }

    public void setNextAd(@Nullable BaseAd ad) {
        this.nextAd = ad;
    }

    public void clearNextAd() {
        setNextAd(null);
    }

}
