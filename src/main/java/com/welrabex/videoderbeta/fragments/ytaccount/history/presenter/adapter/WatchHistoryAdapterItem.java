/*
 * Wraps one watch-history row: a video (type 1), a list of service options for the continue row
 * (type 2), or text or an ad handed to the AdItem base. Only the matching getter is filled, so
 * getVideo is null for non-video rows, which is why the adapter checks type 1 first.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class WatchHistoryAdapterItem extends AdItem {

    private MediaViewModel video;
    private List<YTServiceOption> options;

    public WatchHistoryAdapterItem(MediaViewModel video) {
        this.video = video;
        type = 1;
    }

    public WatchHistoryAdapterItem(TypedText text) {
        super(text);
    }

    public WatchHistoryAdapterItem(List<YTServiceOption> ytServiceOptions) {
        options = ytServiceOptions;
        type = 2;
    }

    public WatchHistoryAdapterItem(BaseAd ad) {
        super(ad);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public MediaViewModel getVideo() {
        return video;
    }

    public List<YTServiceOption> getOptions() {
        return options;
    }

    @Override
    public void release() {

    }
}
