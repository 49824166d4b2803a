/*
 * Presents one home tab's feed. It owns a feed interactor that loads items and reports back
 * through onResult, onAppended, onError and onNoItems, and it pushes those items into the list
 * adapter and loading or error states into the FeedView. onFragmentResumed registers the settings,
 * site and push-banner listeners, clears the subscriptions cache when requested, and loads the
 * feed if it is empty. onFragmentPaused undoes each registration and detaches the interactor
 * callback. Only tab position 0 gets the top-sites header, the push banner and its duration
 * logger. Ad placement comes from the superclass, and lastFetchTime decides when reloadAdIfDue may
 * request a fresh ad.
 */
package com.welrabex.videoderbeta.fragments.home.feed.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.AdRequestScheduler;
import com.welrabex.videoderbeta.ads.utils.feed.FeedAdBinder;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SiteObserver;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SiteObservers;
import com.welrabex.videoderbeta.fragments.home.feed.interactor.FeedInteractor;
import com.welrabex.videoderbeta.fragments.home.feed.interactor.FeedInteractorImpl;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.HomeListPair;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.SectionAdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListPresenter;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView;
import com.welrabex.videoderbeta.fragments.home.feed.view.FeedView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.pushbanner.PushBannerDurationAndSessionLogger;
import com.welrabex.videoderbeta.utils.pushbanner.PushBannerManager;
import com.welrabex.videoderbeta.utils.pushbanner.PushBannerNotifier;
import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.SubscribedChannelsFeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;
import minelio.norderia.com.internal.api.yt_api.url.UrlUtils;
import minelio.norderia.com.internal.libs.cacher.CacheStore;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionItem;
import minelio.norderia.com.internal.model.Uploader;
import minelio.norderia.com.internal.model.UploaderWithOptionsWrapper;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.ArrayList;
import java.util.List;

public class HomeFeedPresenter extends FeedAdBinder<AdapterItem, FeedView<SpacedFeedAdapter>, FeedListView> implements NamedCallback,
        SiteObserver, FeedInteractor.FeedInteractorCallback, FeedPresenter, FeedListPresenter.ItemFilter, PushBannerNotifier.PushBannerListener{

    /**
     * Static, so the flag is shared by every presenter instance. Only a presenter whose tab has
     * type 2 acts on it, in clearCacheIfNeeded, and that presenter resets it.
     */
    public static boolean refreshPending = false;
    private int tabPosition;
    /**
     * Set by onResult and cleared after the next onAppended, so only the first append after a full
     * result is passed to setFeedItems as true.
     */
    private boolean fetchedOnce = false;
    /**
     * True from refresh until onError or onAppended. While it is set, getSections returns an empty
     * list, and onAppended nudges the scroll and stops the refresh indicator.
     */
    private boolean refreshing = false;
    /**
     * Stays 0 until an ad result arrives, which keeps reloadAdIfDue from refreshing ads.
     */
    private long lastFetchTime;
    /**
     * Returned by getName and appended to the bundle key for the push banner logger. Two
     * presenters whose tabs have the same title therefore write to the same key.
     */
    private String description;
    private boolean pushBannerLoaded = false;
    @Nullable
    private PushBannerDurationAndSessionLogger pushBannerLogger;
    /**
     * Holds the loaded result, the loading and complete flags, and the tab. Every load path goes
     * through it with this presenter as the callback.
     */
    private FeedInteractor feedData;

    public HomeFeedPresenter(HomeTab tab, int position) {
        // Maps the tab type to the superclass argument: type 3 gives 1, type 2 gives 2, and any
        // other type gives 3. For example, a tab of type 2 passes 2.
        super(tab.getType() == 3 ? 1 : tab.getType() == 2 ? 2 : 3);
        tabPosition = position;
        description = "Presenter for : " + tab.getTitle();
        feedData = new FeedInteractorImpl(tab);
        // Only the first tab shows a push banner, so only that tab times its display.
        if (tabPosition == 0) {
            pushBannerLogger = new PushBannerDurationAndSessionLogger();
        }
    }

    /**
     * Protected, so a subclass can supply a different list. The list is built from the
     * superclass's adResponse with this presenter passed in.
     */
    protected FeedListView createFeedAdapter() {
        return new FeedListPresenter(adResponse,this);
    }

    @Override
    protected FeedListView createAdapter() {
        // Delegates to createFeedAdapter, so overriding that one method changes the list the
        // superclass uses.
        return createFeedAdapter();
    }

    @Override
    protected boolean isPlacementEnabled() {
        return true;
    }

    @Override
    protected void onAttach() {
        updateTopSites();
        loadPushBanner();
        // A result with a null or empty item list is skipped here and left for loadFeedIfEmpty on
        // resume.
        if (feedData.getResult() != null && !VideoderUtils.isNullOrEmpty(feedData.getResult().getItems())) {
            hideLoading();
            adapter.setFeedItems(true, feedData.getResult().getItems());
        }
    }

    @Override
    public int getPosition() {
        return tabPosition;
    }

    @Override
    public void onFragmentResumed() {
        // The settings listener is added here and removed in onFragmentPaused, so its onResult only
        // refreshes media states while the tab is shown.
        if(getMainView() != null){
            getMainView().getSettings().addListener(this);
        }
        if (pushBannerLogger != null) {
            pushBannerLogger.start();
        }
        // The scheduler is only reused here. It is first created in reloadAdIfDue, so before that
        // no delayed ad load starts on resume.
        if (scheduler != null && view != null) {
            scheduler.loadDelayed(((FeedView) view).getContext());
        }
        updateTopSites();
        loadPushBanner();
        // Registered on each show and removed in onFragmentPaused, keeping the two calls paired.
        SiteObservers.getInstance().register(this);
        PushBannerNotifier.getInstance().addListener(this);
        // The cache is cleared before loadFeedIfEmpty. That way a cleared subscriptions tab has an
        // empty result and is fetched again in the same resume.
        clearCacheIfNeeded();
        loadFeedIfEmpty();
    }

    @Override
    public boolean isFull() {
        // With a view attached, the answer comes from the view's canLoadMore. Without a view, the
        // superclass decides.
        return view == null ? super.isFull() : ((FeedView) view).canLoadMore();
    }

    private void clearCacheIfNeeded() {
        // The flag is reset before clearing, so a later onFragmentResumed on any presenter does not
        // clear again until refreshPending is set once more.
        if (refreshPending && feedData != null && feedData.getHomeTab() != null && feedData.getHomeTab().getType() == 2) {
            // Resetting the shared flag first means later resumes do not repeat the clearing.
            refreshPending = false;
            feedData.detachCallback();
            feedData.clearItems();
            feedData.clearError();
            adapter.clearItems(false);
            // Removes the stored subscriptions entry, so the next load cannot be served from the
            // old cache.
            CacheStore cacheStore = new CacheStore(false);
            cacheStore.remove(FeedInteractorImpl.getSubscriptionsCacheKey());
        }
    }

    private void loadFeedIfEmpty() {
        // Skipped while a load is running, so repeated onFragmentResumed calls do not start a second
        // request. A non-empty result is never reloaded here.
        if (view != null && !feedData.isLoading() && (feedData.getResult() == null || VideoderUtils.isNullOrEmpty(feedData.getResult().getItems()))) {
            // The loading state is shown before the request, so a fast callback's hideLoading
            // removes it rather than being overwritten by it.
            showLoading();
            feedData.loadItems(((FeedView) view).getContext(), this);
        }
    }

    @Override
    public void onFragmentPaused() {
        // Mirrors onFragmentResumed step by step, so each listener added there is removed here.
        if (getMainView() != null) {
            getMainView().getSettings().removeListener(this);
        }
        if (pushBannerLogger != null) {
            pushBannerLogger.stop();
        }
        SiteObservers.getInstance().unregister(this);
        PushBannerNotifier.getInstance().removeListener(this);
        pauseFeed();
    }

    /**
     * Detaches the interactor callback and then clears the loading indicators, so the list does
     * not keep a spinner row while paused.
     */
    private void pauseFeed() {
        if (feedData != null) {
            feedData.detachCallback();
        }
        hideLoading();
    }

    private void showLoading() {
        // The view's spinner is hidden first, so at most one indicator remains. An empty list gets
        // the full-screen spinner, and a list with, say, 20 items gets a loading row added
        // instead.
        if (view != null) {
            ((FeedView) view).hideLoading();
            if (adapter.getItemCount() == 0) {
                ((FeedView) view).showLoading();
            } else {
                adapter.addLoadingItem();
            }
        }
    }

    /**
     * The view's showError is called first. Loading rows are then removed from the adapter, and
     * that removal also happens when no view is attached.
     */
    private void hideLoading() {
        if (view != null) {
            ((FeedView) view).showError();
        }
        adapter.removeLoadingItems();
    }

    private void updateTopSites() {
        // The pair is null unless this is tab 0 with a view and at least one saved site, so other
        // tabs always pass null to the adapter.
        HomeListPair pair = buildHeaderModel();
        adapter.setHomeListPair(pair);
    }

    private void loadPushBanner() {
        // Reset at every request and set to true when the callback arrives.
        pushBannerLoaded = false;
        // Tabs other than 0, or a detached presenter, clear any banner at once instead of loading
        // one.
        if (view != null && tabPosition == 0) {
            new PushBannerManager().loadBanner(new PushBannerManager.PushBannerCallback() {
                @Override
                public void onResult(@Nullable PushBanner banner) {
                    pushBannerLoaded = true;
                    // When there is no banner, the ad placer is activated.
                    if (placer != null && banner == null) {
                        placer.setActive(true);
                    }
                    // Checked again inside the callback, because the view or tab state may have
                    // changed while the banner was loading.
                    if (view != null && tabPosition == 0) {
                        // A new session is counted and timing restarted only when the banner
                        // differs from the one already logged. The same banner loaded again keeps
                        // the current session, and a null banner replacing a logged one counts as
                        // a change.
                        if (pushBannerLogger != null && (pushBannerLogger.getBanner() == null || !pushBannerLogger.getBanner().equals(banner))) {
                            pushBannerLogger.setBanner(banner);
                            pushBannerLogger.incrementSession();
                            pushBannerLogger.start();
                        }
                        if (view != null) {
                            ((FeedView) view).post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setPushBanner(banner);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            adapter.setPushBanner((PushBanner) null);
        }
    }

    @Override
    public List<Section> getSections() {
        List<Section> sections = new ArrayList<>();
        if (refreshing) {
            return sections;
        }
        if (view != null) {
            LinearLayoutManager manager = ((FeedView) view).getLayoutManager();
            if (manager != null) {
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                // The upper bound keeps getItem within the adapter when the layout reports a
                // position the adapter no longer has.
                if (lastVisibleItem > 0 && lastVisibleItem < adapter.getItemCount()) {
                    for (int i = 0; i <= lastVisibleItem; i++) {
                        AdapterItem item = adapter.getItem(i);
                        if (item != null && item.getType() == 1 && item.getHeader() != null) {
                            Section section = item.getHeader().getSection();
                            if (section != null) {
                                sections.add(section);
                            }
                        }
                    }
                }
            }
        }
        return sections;
    }

    @Override
    public void setSelected(int position, boolean selected) {
        if (getMainView() != null) {
            MediaViewModel item = getMediaModel(position);
            if (item != null) {
                Media media = item.getMedia().getMedia();
                if (selected) {
                    getMainView().getSettings().addAt(new PreferredDownload(media, getMainView().getSettings().getPreferredType(),
                            AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null), 0, false);
                } else {
                    getMainView().getSettings().removeByMedia(media, false);
                }
            }
        }
    }

    @Override
    public boolean isSelectable(int position) {
        // Only media items of type 2 or 5 can be selected, and private media is excluded. Every
        // other type returns false.
        switch (adapter.getItem(position).getType()) {
            case 2:
                return !adapter.getItem(position).getMediaItem().getMedia().getMedia().isPrivate();
            case 5:
                return !adapter.getItem(position).getAltMedia().getMedia().getMedia().isPrivate();
            default:
                return false;
        }
    }

    @Override
    public void clearSelection() {
        if (getMainView() != null) {
            getMainView().getSettings().clearAll();
        }
    }

    @Override
    public void loadMore() {
        // Paging starts only after a non-empty result, when the interactor reports isComplete and
        // is not loading. This stops a second page request while one is running.
        if (view != null && feedData.getResult() != null && feedData.getResult().getItems() != null && feedData.getResult().getItems().size() > 0 && feedData.isComplete() && !feedData.isLoading()) {
            // The loading row is added before the request so the list shows progress at its end.
            adapter.addLoadingItem();
            feedData.loadItems(((FeedView) view).getContext(), HomeFeedPresenter.this);
        }
    }

    @Override
    public void reload() {
        // Unlike refresh, this also resets the list's loaded flag and reloads through loadItems
        // rather than the cache path.
        feedData.detachCallback();
        feedData.clearItems();
        feedData.clearError();
        // Clearing the adapter as well as the interactor means the list shows the full-screen
        // spinner from showLoading, because the item count is 0.
        adapter.clearItems(false);
        updateTopSites();
        loadPushBanner();
        if (view != null) {
            showLoading();
            feedData.loadItems(((FeedView) view).getContext(), this);
        }
    }

    @Override
    public void refresh() {
        // The callback is detached before clearing, as in reload, so an older load cannot refill
        // the list.
        feedData.detachCallback();
        feedData.clearError();
        // The adapter is not cleared here, so the current items stay visible until the new result
        // replaces them.
        feedData.clearItems();
        updateTopSites();
        loadPushBanner();
        if (view != null) {
            // Set only when a view exists, because only then is a load started that will reach
            // onError or onAppended and reset the flag.
            refreshing = true;
            feedData.loadItemsUsingCache(((FeedView) view).getContext(), HomeFeedPresenter.this, false);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The interactor state is restored first. The saved logger replaces the current one only
        // if the bundle holds one under this presenter's key.
        feedData.restoreState(savedInstanceState);//interactor data state
        if (savedInstanceState != null) {
            PushBannerDurationAndSessionLogger pushBannerDurationAndSessionLogger = savedInstanceState.getParcelable("key_push_banner_logger" + description);
            if (pushBannerDurationAndSessionLogger != null) {
                pushBannerLogger = pushBannerDurationAndSessionLogger;
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // The interactor writes its own state. The logger is saved only when one exists, which in
        // practice is tab 0.
        feedData.saveState(outState);
        if (outState != null && pushBannerLogger != null) {
            // Written under the same per-tab key that restoreState reads back.
            outState.putParcelable("key_push_banner_logger" + description, pushBannerLogger);
        }
    }

    @Override
    public void onResult(Object data) {
        if (adapter != null) {
            adapter.refreshMediaStates();
        }
    }


    @Override
    public String getName() {
        // For a tab titled Home, this returns "Presenter for : Home".
        return description;
    }


    @Override
    public void onBannerUpdated(PushBanner banner) {
        if (view != null && tabPosition == 0) {
            adapter.setPushBanner(banner);
        }
        if (pushBannerLogger != null) {
            pushBannerLogger.setBanner(banner);
        }
    }

    private HomeListPair buildHeaderModel() {
        // Takes up to the first 5 saved sites. For example, 8 saved sites give 5 and 3 give 3.
        // With no saved sites the method returns null and no header is shown. The newly added
        // sites are passed along as they are.
        if (view != null && tabPosition == 0) {
            List<SiteConfig> sites = SavedSites.getInstance().getSavedSites();
            List<SiteConfig> topSites = new ArrayList<>();
            int maxSites = 5;
            for (int i = 0; i < Math.min(maxSites, sites.size()); i++) {
                topSites.add(sites.get(i));
            }
            ArrayList<SiteConfig> newSites = SavedSites.getInstance().getNewSites();
            return VideoderUtils.isNullOrEmpty(sites) || VideoderUtils.isNullOrEmpty(topSites) ? null : new HomeListPair(topSites, newSites);
        }
        return null;
    }

    @Override
    public void reloadItems() {
        // Rebuilds only the header part of the list from the current saved sites, and leaves the
        // feed items alone.
        adapter.setHomeListPair(buildHeaderModel());
    }

    @Override
    public void openSite(SiteConfig app) {
        if (view != null && getMainView() != null) {
            EventTracker.trackBrowserOpened("from_home_bookmark");
            EventTracker.trackSiteClicked(app.getId());
            getMainView().showInBrowser(app.getHomePageUrl());
        }
    }

    @Override
    public void showAllSites() {
        if (view != null && getMainView() != null) {
            // The preference is set before the browser is shown.
            AppPreferences.setTopSitesViewAllClicked(true);
            EventTracker.trackBrowserOpened("from_view_all_sites");
            getMainView().showBrowser(true);
        }
    }

    @Override
    public void dismissNewSites() {
        if (view != null) {
            // The new-sites list is cleared and then the saved sites are reloaded.
            SavedSites.getInstance().clearNewSites();
            SavedSites.getInstance().reload();
        }
    }

    @Override
    public void showManageSites() {
        if (view != null && getMainView() != null) {
            getMainView().showManageSites();
        }
    }

    @Override
    public void showMediaOptions(int position, View anchor) {
        MediaViewModel mediaModel = getMediaModel(position);
        if (mediaModel != null) {
            showSectionItemMenu(position, anchor, new SectionItem(mediaModel.getMedia()));
        }
    }

    @Override
    public void togglePreview(int position) {
        MediaViewModel mediaModel = getMediaModel(position);
        mediaModel.setExpanded(!mediaModel.isExpanded());
        adapter.setItem(position, adapter.getItem(position));
    }

    @Override
    public void openUploaderAt(int position) {
        MediaViewModel item = getMediaModel(position);
        if (item != null) {
            String uploaderUrl = item.getMedia().getMedia().getUploaderUrl();
            if (uploaderUrl != null && uploaderUrl.contains("youtube")) {
                Pair<String, String> pair = UrlUtils.parseChannelUrl(uploaderUrl);
                if (pair != null) {
                    String uploaderName = pair.first;
                    String uploaderId = pair.second;
                    if (!AppUtils.StringUtils.isBlankOrInvalid(uploaderName) && !AppUtils.StringUtils.isBlankOrInvalid(uploaderId)) {
                        Uploader uploader = new Uploader(uploaderName, uploaderId);
                        if (getMainView() != null) {
                            getMainView().showUploader(uploader);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void downloadMediaAt(int id) {
        MediaViewModel mediaModel = getMediaModel(id);
        if (mediaModel != null) {
            queueDownload(mediaModel.getMedia().getMedia());
        }
    }

    @Override
    public void quickDownloadMedia(int position, View anchor) {
        MediaViewModel item = getMediaModel(position);
        if (item != null) {
            showQuickDownload(anchor, item.getMedia().getMedia());
        }
    }

    @Override
    public void onMediaItemClicked(int position) {
        MediaViewModel item = getMediaModel(position);
        if (item != null) {
            openMediaDetail(item.getMedia().getMedia());
        }
    }

    private void openMediaDetail(Media media){
        if (getMainView() != null) {
            getMainView().showMediaDetail(new MediaDetailResult(media, "home_feed"));
        }
    }

    @Override
    public void startDragSelectAt(int position) {
        if (view != null) {
            ((FeedView) view).setDragSelectActive(true, position);
        }
    }

    @Override
    public void onMediaDetailRequested(int position) {
        MediaViewModel item = getMediaModel(position);
        if (item != null) {
            openMediaDetail(item.getMedia().getMedia());
        }
    }

    @Override
    public void quickDownloadMediaAt(int position, View anchor) {
        MediaViewModel item = getMediaModel(position);
        if (item != null) {
            showQuickDownload(anchor, item.getMedia().getMedia());
        }
    }

    @Override
    public void showMediaOptionsAt(int position, View anchor) {
        MediaViewModel item = getMediaModel(position);
        if (item != null) {
            showSectionItemMenu(position, anchor, new SectionItem(item.getMedia()));
        }
    }

    @Override
    public void onMediaDownloadClicked(int position) {
        MediaViewModel item = getMediaModel(position);
        if (item != null) {
            queueDownload(item.getMedia().getMedia());
        }
    }

    @Override
    public void toggleMediaAt(int position) {
        MediaViewModel item = getMediaModel(position);
        item.setExpanded(!item.isExpanded());
        adapter.setItem(position, new AdapterItem(item, false));
    }

    @Override
    public void startDragSelect(int position) {
        if (view != null) {
            ((FeedView) view).setDragSelectActive(true, position);
        }
    }

    @Override
    public void openMediaListAt(int position) {
        MediaListWithOptionsWrapper wrapper = getMediaListWrapper(position);
        openMediaList(wrapper.getMediaList());
    }

    @Override
    public void showMediaListOptions(int position, View anchor) {
        MediaListWithOptionsWrapper wrapper = getMediaListWrapper(position);
        showSectionItemMenu(position, anchor, new SectionItem(wrapper));
    }

    private void openMediaList(MediaList mediaList){
        if (getMainView() != null) {
            getMainView().showMediaList(mediaList);
        }
    }

    @Override
    public void openUploaderListAt(int position) {
        UploaderWithOptionsWrapper wrapper = getUploaderWrapper(position);
        openUploader(wrapper.getUploader());
    }


    @Override
    public void openSubscriptionChannel(int position) {
        AdapterItem mediaFeedItem = adapter.findItemByType(10);
        if (mediaFeedItem != null) {
            openUploader(mediaFeedItem.getPlaylist().getItem(position).getChannel().getChannelInfo());
        }
    }

    @Override
    public void openSubscriptions() {
        if (getMainView() != null && view != null) {
            SubscribedChannelsFeedFetchArgument subscribedChannelsFeedFetchArgument = new SubscribedChannelsFeedFetchArgument(null, null);
            FeedFetchArgument wrapper = new FeedFetchArgument(subscribedChannelsFeedFetchArgument);
            getMainView().showFeed(wrapper, ((FeedView) view).getContext().getString(R.string.subscribtions));
        }
    }

    @Override
    public void showUploaderOptions(int position, View anchor) {
        UploaderWithOptionsWrapper wrapper = getUploaderWrapper(position);
        showSectionItemMenu(position, anchor, new SectionItem(wrapper));
    }

    private void openUploader(Uploader uploader){
        if (getMainView() != null) {
            getMainView().showUploader(uploader);
        }
    }
    @Override
    public void setSectionExpanded(int sectionPosition, boolean isOpen) {
        AdapterItem item = adapter.getItem(sectionPosition);
        item.getHeader().setExpanded(isOpen);
        adapter.setItem(sectionPosition, item);
    }

    @Override
    public void onSectionMediaClicked(int position, int sectionItemIndex) {
        MediaViewModel item = getSectionMediaModel(position, sectionItemIndex);
        if (item != null) {
            openMediaDetail(item.getMedia().getMedia());
        }
    }

    @Override
    public void quickDownloadSectionMedia(int position, int sectionItemIndex, View anchor) {
        MediaViewModel item = getSectionMediaModel(position, sectionItemIndex);
        if (item != null) {
            showQuickDownload(anchor, item.getMedia().getMedia());
        }
    }

    @Override
    public void showSectionMediaOptions(int position, int sectionItemIndex, View anchor) {
        MediaViewModel item = getSectionMediaModel(position, sectionItemIndex);
        if (item != null) {
            showItemMenu(position, sectionItemIndex, anchor, new SectionItem(item.getMedia()));
        }
    }

    @Override
    public void queueSectionMedia(int position, int sectionItemIndex) {
        MediaViewModel item = getSectionMediaModel(position, sectionItemIndex);
        if (item != null) {
            queueDownload(item.getMedia().getMedia());
        }
    }


    @Override
    public void toggleSectionMedia(int position, int sectionItemIndex) {
        MediaViewModel item = getSectionMediaModel(position, sectionItemIndex);
        if (item != null) {
            item.setExpanded(!item.isExpanded());
            adapter.getItem(position).getHeader().setItem(sectionItemIndex, new SectionAdapterItem(item));
        }
    }


    @Override
    public void downloadSectionMedia(int position, int sectionItemIndex) {
        MediaViewModel item = getSectionMediaModel(position, sectionItemIndex);
        if (item != null) {
            queueDownload(item.getMedia().getMedia());
        }
    }

    @Override
    public void openSectionUploader(int position, int sectionItemIndex) {
        UploaderWithOptionsWrapper uploaderWrapper = getSectionUploaderWrapper(position, sectionItemIndex);
        if (uploaderWrapper != null) {
            openUploader(uploaderWrapper.getUploader());
        }
    }

    @Override
    public void showSectionUploaderMenu(int position, int sectionItemIndex, View anchor) {
        // The wrapper is null when the entry is not an uploader, and it is passed to the menu
        // unchanged.
        showItemMenu(position, sectionItemIndex, anchor, new SectionItem(getSectionUploaderWrapper(position, sectionItemIndex)));
    }

    @Override
    public void openSectionMediaList(int position, int sectionItemIndex) {
        MediaListWithOptionsWrapper wrapper = getSectionMediaListWrapper(position, sectionItemIndex);
        if (wrapper != null) {
            openMediaList(wrapper.getMediaList());
        }
    }

    @Override
    public void showSectionMediaListMenu(int position, int sectionItemIndex, View anchor) {
        showItemMenu(position, sectionItemIndex, anchor, new SectionItem(getSectionMediaListWrapper(position, sectionItemIndex)));
    }


    @Override
    public boolean isSelected(String url) {
        return view != null && getMainView() != null && getMainView().getSettings().containsDownloadId(url);
    }

    @Override
    public boolean isValidUrl(String url) {
        return !AppUtils.StringUtils.isBlankOrInvalid(url);
    }

    /**
     * Only types 2 and 5 carry a media model. Every other type returns null, which is why the
     * callers check for null.
     */
    private MediaViewModel getMediaModel(int position) {
        AdapterItem item = adapter.getItem(position);
        switch (item.getType()) {
            case 2:
                return item.getMediaItem();
            case 5:
                return item.getAltMedia();
        }
        return null;
    }


    /**
     * Types 3 and 6 carry a media list, and every other type gives null.
     */
    private MediaListWithOptionsWrapper getMediaListWrapper(int position) {
        AdapterItem item = adapter.getItem(position);
        switch (item.getType()) {
            case 3:
                return item.getMediaList();
            case 6:
                return item.getAltMediaList();
            default:
                return null;
        }
    }


    /**
     * Types 4 and 7 carry an uploader, and every other type gives null.
     */
    private UploaderWithOptionsWrapper getUploaderWrapper(int position) {
        AdapterItem item = adapter.getItem(position);
        switch (item.getType()) {
            case 4:
                return item.getUploader();
            case 7:
                return item.getAltUploader();
            default:
                return null;
        }
    }


    /**
     * Inside a header (type 1), section entry type 0 is media, 1 is a media list and 2 is an
     * uploader. The three getters below each match one of these types.
     */
    private MediaViewModel getSectionMediaModel(int position, int sectionItemPosition) {
        AdapterItem item = adapter.getItem(position);
        if (item.getType() == 1) {
            SectionAdapterItem sectionAdapterItem = item.getHeader().getItem(sectionItemPosition);
            if (sectionAdapterItem.getType() == 0) {
                return sectionAdapterItem.getMediaItem();
            }
        }
        return null;
    }

    private MediaListWithOptionsWrapper getSectionMediaListWrapper(int position, int sectionItemPosition) {
        AdapterItem item = adapter.getItem(position);
        if (item.getType() == 1) {
            SectionAdapterItem sectionAdapterItem = item.getHeader().getItem(sectionItemPosition);
            if (sectionAdapterItem.getType() == 1) {
                return sectionAdapterItem.getMediaList();
            }
        }
        return null;
    }

    private UploaderWithOptionsWrapper getSectionUploaderWrapper(int position, int sectionItemPosition) {
        AdapterItem item = adapter.getItem(position);
        if (item.getType() == 1) {
            SectionAdapterItem sectionAdapterItem = item.getHeader().getItem(sectionItemPosition);
            if (sectionAdapterItem.getType() == 2) {
                return sectionAdapterItem.getUploader();
            }
        }
        return null;
    }

    private void queueDownload(Media mediaClip){
        // Unlike setSelected, which inserts at index 0, this goes through addIfAbsent with the
        // same download defaults.
        if (getMainView() != null) {
            getMainView().getSettings().addIfAbsent(new PreferredDownload(mediaClip, getMainView().getSettings().getPreferredType(),
                    AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null), true);
        }
    }

    private void showQuickDownload(View anchor, Media mediaClip) {
        // Passes the anchor's on-screen x and y, its scale and its width to showPlayer along with
        // the media.
        if (getMainView() != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            getMainView().showPlayer(mediaClip, false, anchor.getScaleX(), anchor.getScaleY(), location[0], location[1], anchor.getWidth());
        }
    }

    private void showSectionItemMenu(int itemPosition, View anchor, SectionItem sectionItem) {
        // The position -99 marks the item as a top-level list item, so a removal from the menu
        // drops the whole adapter row.
        showItemMenu(itemPosition, -99, anchor, sectionItem);
    }

    // a negative sectionItemPosition means the item is a top-level list item, not one inside a section
    private void showItemMenu(final int itemPosition, final int sectionItemPosition, View anchor, SectionItem sectionItem) {
        if (view != null && getMainView() != null) {
            VideoOptionMenu option = new VideoOptionMenu();
            option.showOverflowMenu(anchor, sectionItem, ((FeedView) view).getContext(), new VideoOptionMenu.NoOpOptionListener() {
                @Override
                public void runOnHost(Runnable runnable) {
                    if (view != null) {
                        ((FeedView) view).post(runnable);
                    }
                }

                @Override
                public MainView getHost() {
                    return HomeFeedPresenter.this.getMainView();
                }

                @Override
                public void onRemoved() {
                    super.onRemoved();
                    // A top-level item is removed from the adapter. A section entry is removed
                    // only from its header, leaving the header row in place.
                    if (sectionItemPosition < 0) {
                        adapter.removeItem(itemPosition);
                    } else {
                        adapter.getItem(itemPosition).getHeader().removeItem(sectionItemPosition);
                    }
                }
            });
        }
    }

    @Override
    public void openSectionLink(int position) {
        if (getMainView() != null) {

            final String url = adapter.getItem(position).getHeader().getHeaderUrl();
            if (UrlUtils.isHistoryUrl(url)) {
                getMainView().showWatchHistory();
            } else {
                UrlParser parser = new UrlParser(url);
                if (parser.getFirstResult() != null) {
                    List<SearchResultItem> items = parser.getResults();
                    SearchResultItem resultItem = items.get(0);
                    for (SearchResultItem item : items) {
                        if (item.getMediaList() != null) {
                            resultItem = item;
                            break;
                        }
                    }
                    // Result types 5, 1, 2 and 3 open a detail, a media detail, a media list or an
                    // uploader. Any other type does nothing.
                    switch (resultItem.getResultType()) {
                        case 5:
                            getMainView().showMediaDetail(resultItem.getMediaDetail());
                            break;
                        case 1:
                            getMainView().showMediaDetail(new MediaDetailResult(resultItem.getMedia(), "home_feed_section_view_all"));
                            break;
                        case 2:
                            getMainView().showMediaList(resultItem.getMediaList());
                            break;
                        case 3:
                            getMainView().showUploader(resultItem.getUploader());
                            break;
                    }
                } else if (!AppUtils.StringUtils.isBlankOrInvalid(parser.getFirstUrl())) {
                    getMainView().showInBrowser(parser.getFirstUrl());
                    EventTracker.trackBrowserOpened("from_intent");
                } else if (!AppUtils.StringUtils.isBlankOrInvalid(parser.getQuery())) {
                    getMainView().showSearchResults(parser.getQuery(), false);
                }
            }
        }
    }


    @Override
    public void onNoItems() {
        if (view != null) {
            ((FeedView) view).post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        showLoading();
                    }
                }
            });
        }
    }


    @Override
    public void onError(FeedItemsFetchError error) {
        if (view != null) {
            hideLoading();
            int errorDrawable = -99;
            String errorText = null;
            String subErrorText = null;
            boolean showError = false;
            boolean showRetry = false;
            switch (error.getErrorCode()) {
                case 1: {
                    errorText = ((FeedView) view).getContext().getString(R.string.no_internet_connection);
                    subErrorText = ((FeedView) view).getContext().getString(R.string.no_internet_connection_sub);
                    errorDrawable = getAdapter().getItemCount() == 0 ? R.drawable.ic_no_internet : -99;
                    showError = true;
                    break;
                }
                case 2: {
                    errorText = ((FeedView) view).getContext().getString(R.string.unknown_error);
                    showError = true;
                    showRetry = true;
                    break;
                }
            }

            // Tab 0 always has one non-feed row, so for that tab a count of 1 means there are no
            // feed items. For example, tab 0 with a count of 1 shows the error header, tab 0 with
            // a count of 5 does not, and another tab shows it at a count of 0.
            boolean hasRecommendations = getAdapter().getItemCount() != (tabPosition == 0 ? 1 : 0);
            if (!hasRecommendations) {
                ((FeedView) view).setHeader(errorText, subErrorText, hasRecommendations, errorDrawable, showError, null, showRetry);
            }
            if (refreshing) {
                ((FeedView) view).stopRefreshing();
            }
        }
        // Reset outside the view check, so a refresh that fails after detaching does not leave
        // getSections returning empty lists.
        refreshing = false;
    }

    @Override
    public void onResult(FeedItemsFetchResult result) {
        hideLoading();
        fetchedOnce = true;
        adapter.setFeedItems(true, result.getItems());
    }

    @Override
    public void onAppended(FeedItemsFetchResult result) {
        if (view != null) {
            hideLoading();
            if (result != null) {
                // The first append after a full result, or during a refresh, nudges the list's
                // scroll and passes true to setFeedItems. Clearing fetchedOnce afterwards makes
                // later appends pass false.
                if (fetchedOnce || refreshing) {
                    ((FeedView) view).nudgeScroll();
                }
                adapter.setFeedItems(fetchedOnce || refreshing, result.getItems());
                fetchedOnce = false;
            }
            if (refreshing) {
                ((FeedView) view).stopRefreshing();
            }
            // Reached only while view is set. placer exists only where the placement is enabled.
            if (placer != null) placer.checkScroll();
        }
        // Reset even without a view, matching onError, so the refreshing state ends after any
        // append callback.
        refreshing = false;

    }

    @Override
    public void onResult(int id, BaseAd ad) {
        super.onResult(id, ad);
        // Stamps the time of each delivered ad; reloadAdIfDue measures the refresh interval from this
        // value.
        lastFetchTime = System.currentTimeMillis();
    }

    @Override
    public void fillAd(int errorCode, BaseAd ad) {
        super.fillAd(errorCode, ad);
        if (errorCode == 1) {
            lastFetchTime = System.currentTimeMillis();
        }
    }

    @Override
    public HomeTab getHomeTab() {
        return feedData.getHomeTab();
    }

    @Override
    public void reportTabError() {
        if (view != null && ((FeedView) view).getContext() != null) {
            new ErrorReporter().reportHomeTabError(((FeedView) view).getContext(), feedData.getHomeTab());
        }
    }

    @Override
    public void reloadAdIfDue() {
        if (view != null && lastFetchTime > 0 &&
                adResponse != null && adResponse.getMinRefresh() > 0 &&
                System.currentTimeMillis() - lastFetchTime >= adResponse.getMinRefresh() &&
                (scheduler == null || !scheduler.isLoading())) {
            AdapterItem adPlaceholder = adapter.findItemByType(999);
            if (adPlaceholder != null) {
                int index = adapter.indexOf(adPlaceholder);
                if (index != -1) {
                    // The scheduler is created on first need, because onFragmentResumed only uses it
                    // when it already exists.
                    if (scheduler == null) {
                        scheduler = new AdRequestScheduler();
                    }
                    scheduler.load(adResponse, HomeFeedPresenter.this, index, true);
                    // The load is posted with zero delay, unlike the delayed load used on resume.
                    scheduler.postLoad(((FeedView) view).getContext(), 0L);
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return view == null ? null : ((FeedView) view).getContext();
    }

    @Override
    public void post(Runnable runnable) {
        if (view != null) {
            ((FeedView) view).post(runnable);
        }
    }

    @Override
    public boolean isFeedEmpty() {
        return feedData.getResult() == null || VideoderUtils.isNullOrEmpty(feedData.getResult().getItems());
    }
}
