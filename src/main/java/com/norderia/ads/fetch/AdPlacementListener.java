package com.norderia.ads.fetch;

import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

/**
 * Get notified when an ad is ready to be shown
 */
public interface AdPlacementListener {

    /**
     * Ad is ready to show
     *
     * @param ad ready to show ad
     */
    public void onAdReady(BaseAd ad);

    /**
     * Ad was not loaded
     *
     * @param placement the same placement, which you have passed
     */
    public void onAdError(AdResponse placement);
}
