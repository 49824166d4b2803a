/*
 * Fetches one feed tab page by page and keeps the merged result. loadItemsUsingCache cancels any
 * running fetch and stores the callback; for the home tab it first shows items from the CacheStore
 * and then starts the network fetch, while other tabs go straight to the network. Each response
 * reaches onResponse and is either merged into result, with up to 21 items written back to the
 * cache, or kept as an error that blocks further fetches until cleared. Deliveries are posted and
 * recheck the callback field when they run, so detachCallback silences any that are still pending.
 */
package com.welrabex.videoderbeta.fragments.home.feed.interactor;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.welrabex.videoderbeta.config.YtConfigBus;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.FeedItemsFetchResponse;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.ChannelHomeFeedItemsFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.HomeFeedItemsFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.SubscribersItemsFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItem;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;
import minelio.norderia.com.internal.libs.cacher.CacheStore;
import minelio.norderia.com.internal.libs.cacher.CachedItem;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.Section;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedInteractorImpl implements FeedInteractor, AsyncOperation.ResponseCallback {

    /**
     * Accumulates every page, and its offset and continuation drive the next request; it is null
     * until the first success and again after clearItems.
     */
    protected FeedItemsFetchResult result;
    /**
     * While set, loadFromNetwork reports it instead of fetching; only clearError, or a type 1
     * error once the network is back, removes it.
     */
    protected FeedItemsFetchError error;
    protected YtApiExtractor fetchTask;
    protected FeedInteractorCallback callback;
    /**
     * Home tab only: holds the raw fetched pages, tells the first page from later ones, and is the
     * list cached for that tab.
     */
    protected List<FeedItem> items;
    /**
     * Set when a fetch starts and cleared on response or cancel; the cache path reads it to avoid
     * starting a second fetch.
     */
    protected boolean loading;
    protected HomeTab homeTab;

    @Override
    public void onResponse(Object response) {
        // The response must be a JSONObject, and this cast sits outside parseResponse's try, so
        // any other type throws here.
        parseResponse((JSONObject) response);
    }

    public FeedInteractorImpl(HomeTab homeTab) {
        this.homeTab = homeTab;
    }

    @Override
    public void loadItems(Context context, FeedInteractorCallback feedInteractorCallback) {
        loadItemsUsingCache(context, feedInteractorCallback, true);
    }

    @Override
    public void loadItemsUsingCache(Context context, FeedInteractorCallback feedInteractorCallback,
            boolean withCache) {
        // Cancelling first keeps at most one fetch task per interactor.
        cancelFetch();
        callback = feedInteractorCallback;
        if (isHomeTab() && withCache) {
            loadFromCache(context);
        } else {
            loadFromNetwork(context);
        }
    }

    // Tab types: 1 channel, 2 subscriptions, 3 home
    private boolean isHomeTab() {
        return homeTab.getType() == 3;
    }

    private void loadFromCache(final Context context) {
        // The cache only fills an empty result, so a reload over items already shown skips the
        // cache read.
        if (result == null || VideoderUtils.isNullOrEmpty(result.getItems())) {
            new CacheStore(false).getItemAsync(getCacheKey(), new AsyncOperation.ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleCachedItem((CachedItem) response);
                }

                public void handleCachedItem(CachedItem item) {
                    try {
                        List<FeedItem> feedItems = new ArrayList<>();
                        if (item != null) {
                            JSONArray jsonArray = new JSONArray(item.getBlobAsString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FeedItem feedItem = new FeedItem(jsonArray.optJSONObject(i));
                                feedItems.add(feedItem);
                            }
                        }
                        // Rechecked because the async read may finish after a network result has
                        // already arrived.
                        if (feedItems.size() > 0 && callback != null &&
                                (result == null || VideoderUtils.isNullOrEmpty(result.getItems()))) {
                            final FeedItemsFetchResult cacheResult = new FeedItemsFetchResult(feedItems);
                            callback.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(cacheResult);
                                    }
                                    // A cached result is only shown first. The network fetch still
                                    // follows unless the callback is gone or a fetch is running.
                                    if (callback != null && !loading) {
                                        loadFromNetwork(context);
                                    }
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached on a cache miss, on a blob that fails to parse, or when a result
                    // filled in during the read; each case still ends in a network fetch unless
                    // one is already running.
                    if (callback != null) {
                        callback.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onNoItems();
                                }
                                if (callback != null && !loading) {
                                    loadFromNetwork(context);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            loadFromNetwork(context);
        }
    }

    private String getCacheKey() {
        switch (homeTab.getType()) {
            case 3:
                return getHomeCacheKey();
            case 1:
                // The channel URL is appended so every channel keeps its own cache entry; an
                // unknown tab type falls back to the bare prefix.
                return "home_interactor_cached_section_list" + homeTab.getChannelUrl();
            case 2:
                return getSubscriptionsCacheKey();
            default:
                return "home_interactor_cached_section_list";
        }
    }

    private void loadFromNetwork(Context context) {
        // A no-network error is dropped once the network is back
        if (error != null && error.getType() == 1) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                error = null;
            }
        }

        // On the main thread the error is delivered at once; from any other thread it is posted,
        // and the callback is rechecked when the post runs.
        if (error != null) {
            if (callback != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onError(error);
                } else {
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
                }

            }
            return;
        }

        loading = true;

        // If put throws, the exception is only printed and the fetch still runs with the empty
        // args object.
        JSONObject args = null;
        try {
            args = new JSONObject();
            args.put("feedItemsFetchArgument", buildFetchArgument());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(5, args);
        fetchTask = new YtApiExtractor(context, params);
        fetchTask.setCallback(this);
        fetchTask.start();
    }

    private JSONObject buildFetchArgument() throws JSONException {
        JSONObject rootParams = new JSONObject();

        // Both stay null for the first page, so a request after clearItems starts over from the
        // top.
        String offset = null;
        String continuation = null;
        if (result != null) {
            offset = result.getOffset();
            continuation = result.getContinuation();
        }

        FeedFetchArgument fetchArgument = null;

        switch (homeTab.getType()) {
            case 3:
                HomeFeedItemsFetchArgument homeFeedItemsFetchArgument = new HomeFeedItemsFetchArgument(continuation, offset);
                fetchArgument = new FeedFetchArgument(homeFeedItemsFetchArgument);
                break;
            case 1:
                ChannelHomeFeedItemsFetchArgument channelFetchArgument = new ChannelHomeFeedItemsFetchArgument(homeTab.getChannelUrl(), continuation, offset);
                fetchArgument = new FeedFetchArgument(channelFetchArgument);
                break;
            case 2:
                SubscribersItemsFetchArgument homeItemsFetchArgument = new SubscribersItemsFetchArgument(continuation, offset);
                fetchArgument = new FeedFetchArgument(homeItemsFetchArgument);
                break;
        }

        // An unknown tab type leaves fetchArgument null, so an empty argument object is sent.
        if (fetchArgument != null) {
            fetchArgument.fillJson(rootParams);
        }
        return rootParams;
    }

    public void parseResponse(JSONObject response) {
        try {
            // Cleared before anything that can throw, so a failed parse cannot leave loading stuck
            // at true.
            loading = false;
            // On every home tab response, account info is reloaded through YtAccountStore and
            // passed to the YtConfigBus listeners.
            if (homeTab.getType() == 3 && callback != null) {
                YtConfigBus.getInstance().notifyListeners(YtAccountStore.loadAccountInfo(callback.getContext(), true));
            }

            final FeedItemsFetchResponse feedResponse = new FeedItemsFetchResponse(response);
            if (feedResponse.isSuccess()) {
                mergeResult(feedResponse.getResult());
            } else {
                handleError(feedResponse.getError());
            }
        } catch (Exception e) {
            // Any exception, including one from the account reload, is reported as a type 2 error.
            e.printStackTrace();
            handleError(new FeedItemsFetchError(2));
        }
    }

    private void mergeResult(final FeedItemsFetchResult fetched) {
        if (result == null) {
            result = new FeedItemsFetchResult(new ArrayList<FeedItem>());
        }

        if (fetched.getItems() != null) {
            if (result.getItems() == null) {
                result.setItems(new ArrayList<FeedItem>());
            }
            // Only the home tab merges the callback's sections; other tabs just append the page.
            if (isHomeTab()) {
                mergeItems(fetched.getItems());
            } else {
                result.getItems().addAll(fetched.getItems());
            }

        }
        // Offset and continuation always come from the latest page, even when that page carried no
        // items.
        result.setOffset(fetched.getOffset());
        result.setContinuation(fetched.getContinuation());

        cacheItems();

        // fetched is delivered after mergeItems may have rewritten its list, so the callback sees
        // the merged first page.
        if (callback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAppended(fetched);
                    }
                }
            });
        }
    }

    // On the first page the callback's sections lead the list and their copies in the fetched page are dropped
    private void mergeItems(List<FeedItem> loadedItems) {
        // An empty items list marks the first page, and items receives that page as it came,
        // before the section copies are removed below.
        if (VideoderUtils.isNullOrEmpty(items)) {
            items = new ArrayList<>();
            items.addAll(loadedItems);
            List<Section> sections;
            if (callback == null) {
                sections = new ArrayList<>();
            } else {
                sections = callback.getSections();
            }
            // Worked example: sections [A, B] and a page [x, type-1 item with section A, y] become
            // [A, B, x, y]; type-1 items without a section are never removed, and with no callback
            // nothing is removed.
            Iterator<FeedItem> i = loadedItems.iterator();
            while (i.hasNext()) {
                FeedItem item = i.next();
                for (int a = 0; a < sections.size(); a++) {
                    if (item.getType() == 1) {
                        if (item.getSection() == null) {
                            continue;
                        }
                        if (item.getSection().equals(sections.get(a))) {
                            i.remove();
                            break;
                        }
                    }
                }
            }

            List<FeedItem> sectionItems = new ArrayList<>();

            for (int a = 0; a < sections.size(); a++) {
                sectionItems.add(new FeedItem(sections.get(a)));
            }
            if (loadedItems.size() > 0) {
                sectionItems.addAll(loadedItems);
            }
            result.getItems().addAll(sectionItems);

            // The fetched list is rewritten in place, so it must be mutable, and the onAppended
            // call in mergeResult then carries the list that starts with the sections.
            loadedItems.clear();
            loadedItems.addAll(sectionItems);

        } else {
            // Later pages are appended as they are, with no section matching.
            result.getItems().addAll(loadedItems);
            items.addAll(loadedItems);
        }
    }

    private void cacheItems() {
        try {
            List<FeedItem> itemsToCache = null;
            // The home tab caches its raw pages from items, while other tabs cache the merged
            // result.
            if (isHomeTab()) {
                itemsToCache = items;
            } else if (result != null) {
                itemsToCache = result.getItems();
            }
            if (VideoderUtils.isNullOrEmpty(itemsToCache)) {
                return;
            }
            String key = getCacheKey();
            JSONArray array = new JSONArray();
            JSONObject itemJson;
            int i = 0;
            for (int a = 0; a < itemsToCache.size(); a++) {
                // i counts the items put so far and is checked after each put, so the loop stops
                // after the 21st item: with 30 items, a=20 makes i=21 and the loop breaks.
                i++;
                FeedItem item = itemsToCache.get(a);
                itemJson = new JSONObject();
                item.fillJson(itemJson);
                array.put(itemJson);
                if (i > 20) {
                    break;
                }
            }

            CachedItem cachedItem = new CachedItem(key, array.toString());
            // Cache failures are printed and otherwise ignored, so they never prevent the
            // onAppended delivery in mergeResult.
            new CacheStore(false).insert(cachedItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleError(final FeedItemsFetchError error) {
        // Stored so that loadFromNetwork keeps reporting it until it is cleared.
        this.error = error;
        // Other tabs fall back to loadFromCache, which shows cached items if result is empty and
        // then reaches loadFromNetwork, where the stored error is delivered through onError.
        if (!isHomeTab()) {
            if (callback != null && callback.getContext() != null) {
                loadFromCache(callback.getContext());
            }
        } else {
            if (callback != null) {
                callback.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void restoreState(Bundle state) {

    }

    // True while no error is pending and the result is empty or still has an offset to fetch
    @Override
    public boolean isComplete() {
        return error == null && (result == null || result.getItems() == null ||
                result.getItems().size() == 0 || !StringUtils.isBlankOrInvalid(result.getOffset()));
    }

    @Override
    public FeedItemsFetchResult getResult() {
        return result;
    }

    @Override
    public void clearError() {
        error = null;
    }

    @Override
    public void clearItems() {
        // Both are reset, so the next fetch requests the first page and mergeItems treats it as
        // the first page again.
        result = null;
        items = null;
    }

    @Override
    public void detachCallback() {
        // Nulled before the cancel, so runnables that are already posted find no callback when
        // they run.
        callback = null;
        cancelFetch();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    private void cancelFetch() {
        // Clearing loading lets a later cache path start a fresh network fetch.
        loading = false;
        if (fetchTask != null) {
            fetchTask.cancel();
            fetchTask.setCallback(null);
            fetchTask.setContext(null);
        }
    }

    @Override
    public HomeTab getHomeTab() {
        return homeTab;
    }

    public static String getSubscriptionsCacheKey(){
        return "home_interactor_cached_section_list_SUBSCRIPTIONS";
    }

    public static String getHomeCacheKey(){
        return "home_interactor_cached_section_list_HOME";
    }
}
