/*
 * Contract the presenter uses to drive the channel screen: loading and error states, the title,
 * tabs, the bottom ad, header visibility, pager position and UI-thread posting. It extends
 * CountProvider, which ChannelFragmentView satisfies with the bottom ad slot's height. The nested
 * Host supplies the activity and fragment that the view needs to build its pager.
 */
package com.welrabex.videoderbeta.fragments.uploader.channel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.welrabex.videoderbeta.utils.CountProvider;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;

import java.util.List;

/**
 * View for showing the channel's tab content
 */

public interface ChannelView extends CountProvider {
    void showLoading();

    void setCurrentTab(int index, boolean smoothScroll);

    void hideLoading();

    void hideError();

    void setTitle(String title);

    void showError(String title, String message, boolean shouldShowError, int errorType, boolean needToShowReload, String retryText, boolean showReport);

    /**
     * In ChannelFragmentView the flag controls only whether the header animates when it appears.
     */
    void showTabs(List<ChannelTab> tabs, boolean animate);

    void showBottomAd(BaseAd ad);

    void setHeaderVisible(boolean visible);

    Context getContext();

    int getCurrentTabIndex();

    /**
     * In ChannelFragmentView this returns the same value as getCurrentTabIndex.
     */
    int getSelectedTabIndex();

    void registerDownloadBadge();

    void unregisterDownloadBadge();

    HeaderVisibility getHeaderController();

    /**
     * ChannelFragmentView runs these on the main thread.
     */
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delay);

    /**
     * getHostFragment must return an attached fragment, because its child fragment manager owns
     * the tab pages.
     */
    interface Host {
        AppCompatActivity getHostActivity();
        Fragment getHostFragment();
    }
}
