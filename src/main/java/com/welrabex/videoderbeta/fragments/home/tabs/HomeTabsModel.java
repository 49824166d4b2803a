/*
 * Defines the contract between the home tab source and its presenter. The model loads, caches and
 * returns tab lists, while ViewCallback supplies the login state and the titles and receives the
 * results.
 */
package com.welrabex.videoderbeta.fragments.home.tabs;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.home.model.HomeTab;

import minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model.HomeFeedChannelsError;

import java.util.List;

public interface HomeTabsModel {
    void loadTabs(Context context, ViewCallback callback);

    void deliverCached(ViewCallback callback);

    void detach();

    void clearCache();

    void clearError();

    List<HomeTab> getTabs();

    interface ViewCallback {
        void onTabsLoaded(List<HomeTab> tabs, boolean updateCache);

        void onLoadFailed();

        void onError(HomeFeedChannelsError error);

        boolean isLoggedIn(@Nullable Context context);

        String getSubscriptionsTitle();

        String getHomeTitle();
    }
}
