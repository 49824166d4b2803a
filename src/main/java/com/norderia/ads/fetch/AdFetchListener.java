package com.norderia.ads.fetch;

import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface AdFetchListener {
    /**
     * Ad has been loaded, ready to show.
     *
     * @param ad ad
     */
    public void onAdLoaded(BaseAd ad);

    /**
     * Ad has been shown
     *
     * @param ad loaded ad
     */
    public void onAdShown(BaseAd ad);

    /**
     * Called before the given ad is fetched.
     *
     * @param ad ad to fetch
     */
    public void onAdRequested(AdInfo ad);

    /**
     * Ad has been clicked
     *
     * @param ad loaded ad
     */
    public void onAdClicked(BaseAd ad);

    /**
     * Ad has been closed
     *
     * @param ad loaded ad
     */
    public void onAdClosed(BaseAd ad);

    /**
     * Ad loading failed.
     *
     * @param ad ad that failed
     * @param e  error
     */
    public void onAdFailed(AdInfo ad, FetchError e);


    /**
     * Ad group cycle is complete
     */
    public void onComplete();

    /**
     * Called When we are about to load a pack of ads. Ad Has not been loaded yet
     */
    public void onGroupRequested(AdResponse placement);

    /**
     * Called when we fail to load ads in group.
     */
    public void onGroupFailed(AdResponse placement);

    /**
     *
     * @return Whether to cancel or not
     */
    public boolean isCancelled();

    /**
     * Returns timeout to wait for.
     * @return time out
     */
    public long getTimeout();

    /**
     * Returns the retry count.
     * @return retry count
     */
    public int getRetryCount();
}
