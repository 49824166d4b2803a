/*
 * Actions the channel screen can ask of its presenter, plus the lifecycle hooks the hosting
 * fragment forwards. setView attaches a ChannelView or, with null, detaches it. resume and pause
 * drive loading, and the go and open methods route navigation through the host.
 */
package com.welrabex.videoderbeta.fragments.uploader.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.uploader.channel.ChannelView;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;

public interface UploaderPresenter {

    void resume();

    void onTabSelected(int position);

    void onAdLoaded(int adIndex, BaseAd ad);

    void showMessage(int font, String message);

    void setView(@Nullable ChannelView view);

    void setAd(BaseAd ad);

    void pause();

    void destroy();

    void retry();

    void goBack();

    void openSearch();

    void openBrowser();

    void openDownloads();

    ChannelDetails getChannel();

    void reportChannelError();

    boolean hasAd();

}
