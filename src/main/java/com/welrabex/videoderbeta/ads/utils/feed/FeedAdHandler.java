/*
 * Contract a feed screen uses to drive ads for one ad model: it attaches or detaches the view
 * holder, switches placement on and off, asks for row spacing, forwards clicks and scrolls,
 * requests ad loads and more content, and releases ads.
 */
package com.welrabex.videoderbeta.ads.utils.feed;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface FeedAdHandler<AI extends AdItem, VH extends FeedAdView, ADP extends AdAdapter<AI>> {

    int getAdModelId();

    void reportError(int code, String message);

    void attachView(@Nullable VH view);

    void setActive(boolean isActive);

    int getSpacing(int which);

    void onAdClicked(int position);

    void loadAd(int position, BaseAd ad);

    void onScrolled(int visibleItems);

    ADP getAdapter();

    void loadMore();

    void releaseAds();

}
