/*
 * Supplies home tabs from three sources in order: the in-memory list, the disk cache, then a
 * network request whose JSON response comes back to onResponse on this object. A stored error
 * stops loading until it is cleared. The listener is the callback for the current load; detach
 * clears it and cancels the fetcher.
 */
package com.welrabex.videoderbeta.fragments.home.tabs;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;

import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model.HomeFeedChannelsResult;
import minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model.HomeFeedChannelsError;
import minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model.HomeFeedChannelsResponse;
import minelio.norderia.com.internal.libs.response.AsyncOperation.ResponseCallback;
import minelio.norderia.com.internal.model.Uploader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HomeTabsModelImpl implements HomeTabsModel, ResponseCallback<JSONObject> {

    private ViewCallback listener;
    private YtApiExtractor fetcher;
    private List<HomeTab> tabs;
    /**
     * Set by a failed response and kept across loads. Only clearError or the network case in
     * loadTabs resets it.
     */
    private HomeFeedChannelsError error;

    @Override
    public void loadTabs(Context context, ViewCallback callback) {
        // Any fetch from an earlier load is cancelled and unhooked before the new listener is
        // stored.
        cancelFetch();
        listener = callback;
        // An error with code 2 is dropped when the network is available, so loading goes on. Any
        // other stored error is reported at once, with no fetch.
        if (error != null && error.getCode() == 2 &&
                NetworkUtils.isNetworkAvailable(context)) {
            error = null;
        }
        if (error != null) {
            if (callback != null) {
                callback.onError(error);
            }
            return;
        }
        // In-memory tabs are reported with false and disk-cache tabs with true.
        if (tabs != null && tabs.size() > 0) {
            updateSubscriptionsTab(context, tabs);
            if (callback != null) {
                callback.onTabsLoaded(tabs, false);
            }
        } else {
            new HomeTabsCache().loadTabs(new HomeTabsCache.LoadCallback() {
                @Override
                public void onLoaded(List<HomeTab> cacheTabs) {
                    updateSubscriptionsTab(context, cacheTabs);
                    tabs = cacheTabs;
                    if (callback != null) {
                        callback.onTabsLoaded(tabs, true);
                    }
                }

                @Override
                public void onEmpty() {
                    if (callback != null) {
                        callback.onLoadFailed();
                        fetch();
                    }
                }

                private void fetch() {
                    // home feed channels request
                    YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(4);
                    fetcher = new YtApiExtractor(context, runParams);
                    fetcher.setCallback(HomeTabsModelImpl.this);
                    fetcher.start();
                }
            });
        }

    }

    @Override
    public void deliverCached(ViewCallback callback) {
        // The listener is set only for the subscriptions update, which needs it for isLoggedIn and
        // the title, and is then left null.
        if (tabs != null) {
            listener = callback;
            updateSubscriptionsTab(null, tabs);
            listener = null;
        }
    }

    private void updateSubscriptionsTab(Context context, List<HomeTab> tabs) {
        // Edits the list in place. When logged out, every subscriptions tab is removed. When
        // logged in with no subscriptions tab, one is inserted at index 1, after the first tab;
        // the load paths pass only non-empty lists. Any change is written to the disk cache.
        if (listener != null) {
            boolean isLoggedIn = listener.isLoggedIn(context);
            boolean hasSubsTab = false;
            boolean tabsChanged = false;
            for (Iterator<HomeTab> iterator = tabs.iterator(); iterator.hasNext(); ) {
                HomeTab tab = iterator.next();
                // type 2 is the subscriptions tab
                if (tab.getType() == 2) {
                    if (isLoggedIn) {
                        hasSubsTab = true;
                    } else {
                        iterator.remove();
                        tabsChanged = true;
                    }
                }

            }
            if (isLoggedIn && !hasSubsTab) {
                tabs.add(1, HomeTab.ofTitle(listener.getSubscriptionsTitle()));
                tabsChanged = true;
            }
            if (tabsChanged) {
                saveTabs2Cache(tabs);
            }
        }
    }

    private void saveTabs2Cache(List<HomeTab> tabs) {
        new HomeTabsCache().saveTabs(tabs);
    }

    @Override
    public void detach() {
        listener = null;
        cancelFetch();
    }

    @Override
    public void clearCache() {
        tabs = null;
    }

    @Override
    public void clearError() {
        error = null;
    }

    @Override
    public List<HomeTab> getTabs() {
        return tabs;
    }

    private void cancelFetch() {
        if (fetcher != null) {
            fetcher.cancel();
            fetcher.setCallback(null);
            fetcher.setContext(null);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        HomeFeedChannelsResponse channelsResponse;
        JSONObject jsonObject = response;
        try {
            channelsResponse = new HomeFeedChannelsResponse(jsonObject);
            // A response that parses but reports failure stores its own error. A parse exception
            // stores an error with code 1.
            if (!channelsResponse.isSuccess()) {
                setError(channelsResponse.getError());
            } else {
                setChannels(channelsResponse.getResult());

            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(new HomeFeedChannelsError(1));
        }
    }

    private void setError(HomeFeedChannelsError error) {
        this.error = error;
        if (listener != null) {
            listener.onError(this.error);
        }
    }

    private void setChannels(HomeFeedChannelsResult channels) {
        List<HomeTab> tabs = new ArrayList<>();
        // Builds the list only while a listener is attached: Home first, Subscriptions second when
        // logged in, then one channel tab per uploader. For example, two uploaders while logged
        // out give three tabs.
        if (listener != null) {
            tabs.add(HomeTab.ofCategory(listener.getHomeTitle()));
            if (listener.isLoggedIn(null)) {
                tabs.add(HomeTab.ofTitle(listener.getSubscriptionsTitle()));
            }
            for (Uploader uploader : channels.getUploaders()) {
                tabs.add(HomeTab.ofChannel(uploader.getTitle(), uploader.getWebPageUrl()));
            }
            this.tabs = tabs;
            saveTabs2Cache(this.tabs);
            if (listener != null) {
                listener.onTabsLoaded(this.tabs, false);
            }
        }
    }
}
