/*
 * Carries the outcome of one fetch as either an ad list or an error, with a flag telling which one
 * is set.
 */
package com.norderia.ads.fetch.core;

public class FetchResult {

    private AdList ads;
    private FetchError error;
    private boolean success;

    /**
     * Success is fixed by which constructor is used: this one leaves error null, and the other
     * leaves ads null.
     */
    public FetchResult(AdList ads) {
        this.ads = ads;
        this.success = true;
    }

    public FetchResult(FetchError error) {
        this.error = error;
        this.success = false;
    }

    public FetchError getError() {
        return error;
    }

    public AdList getAds() {
        return ads;
    }

    public boolean isSuccess() {
        return success;
    }
}
