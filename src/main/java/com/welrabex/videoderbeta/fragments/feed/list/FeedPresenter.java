/*
 * Drives one feed screen: it owns a feed source built from the fetch argument, loads pages from it
 * into the list adapter, and turns list taps, menus and selections into calls on the main view and
 * its download settings. resume registers this object with the settings, calls the scheduler,
 * tracks the screen and starts the first load. pause undoes the registration and detaches the
 * source. Load results come back through onResult and onError, which clear the loading state
 * before filling the list or showing an error. Rows are resolved by adapter position and type code
 * through private getters that return null for rows of other types, so most actions silently
 * ignore those rows.
 */
package com.welrabex.videoderbeta.fragments.feed.list;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.FeedAdBinder;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.feedpage.FeedPageView;
import com.welrabex.videoderbeta.fragments.feed.source.FeedSource;
import com.welrabex.videoderbeta.fragments.feed.source.FeedSourceImpl;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListPresenter;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.SectionAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.customviews.subscribe.SubscriptionManager;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.SubscribedChannelsFeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItem;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;
import minelio.norderia.com.internal.api.yt_api.url.UrlUtils;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.SectionItem;
import minelio.norderia.com.internal.model.Uploader;
import minelio.norderia.com.internal.model.UploaderWithOptionsWrapper;

import java.util.Collection;
import java.util.List;

/**
 * Serves both as the source's result callback and as the list's interaction handler. The view,
 * adapter, placer, scheduler and adResponse fields are not declared here and come from the
 * superclass chain, so they may be null before attach or after detach, which is why most methods
 * test view first.
 */
public class FeedPresenter extends FeedAdBinder<AdapterItem, FeedPageView<SpacedFeedAdapter>, FeedListView> implements NamedCallback, FeedSource.FeedCallback, com.welrabex.videoderbeta.fragments.feed.list.FeedListView, FeedListPresenter.ItemFilter {

    /**
     * Name returned by getName, built once in the constructor from the feed type and never
     * changed.
     */
    private String title;
    /**
     * Shown as the page title each time loadInitialFeed runs. It is not used anywhere else.
     */
    private String feedId;

    /**
     * Single holder of the loaded result and error; created in the constructor and never replaced,
     * so every load, page and cached read goes through this one object.
     */
    private FeedSource feedManager;

    @Override
    protected FeedListView createAdapter() {
        return createFeedAdapter();
    }

    public FeedPresenter(@NonNull FeedFetchArgument argument, String feedId){
        // The value 6 is handed to the ad binder superclass unchanged.
        super(6);
        // describeFeed reads only the argument, so it can run before the source exists.
        title = describeFeed(argument);
        this.feedId = feedId;
        feedManager = new FeedSourceImpl(argument);
    }

    /**
     * Maps feed types 1 to 5 to a fixed label; any other type leaves the text empty, giving just
     * "Presenter for : ". For example type 3 yields "Presenter for : subscribers_feed".
     */
    private String describeFeed(FeedFetchArgument argument) {
        String text = "";
        switch (argument.getFeedType()) {
            case 1:
                text = "home_feed";
                break;
            case 2:
                text = "channel_feed";
                break;
            case 3:
                text = "subscribers_feed";
                break;
            case 4:
                text = "subscribed_channels_feed";
                break;
            case 5:
                text = "recommended_feed";
        }

        return "Presenter for : " + text ;
    }

    /**
     * Gives the screen name used for tracking, read from the source's own argument. For any type
     * outside 1 to 5 it returns null, which trackFeedView checks with isBlankOrInvalid before
     * tracking.
     */
    private String buildFragmentTitle() {
        switch (feedManager.getArgument().getFeedType()) {
            case 1:
                return "Fragment Home Feed";
            case 2:
                return "Fragment Channel Home Feed";
            case 3:
                return "Fragment Subscribers Feed";
            case 4:
                return "Fragment Subscribed Channels Feed";
            case 5:
                return "Fragment Recommended Feed";
        }

        return null;
    }

    @Override
    public void resume() {
        if(getMainView() != null) {
            getMainView().getSettings().addListener(this);
        }

        // Skipped unless both the scheduler and the view exist, since the view supplies the
        // context.
        if(scheduler != null && view != null)
        scheduler.loadDelayed(((FeedPageView) view).getContext());

        trackFeedView();
        loadInitialFeed();
    }

    private void trackFeedView() {
        // No screen is tracked while the drawer is open or while either view is missing.
        if(view == null || getMainView() == null || getMainView().isDrawerOpen()) return;
        String feedType = buildFragmentTitle();
        if(StringUtils.isBlankOrInvalid(feedType)) return;
        ScreenTracker.trackScreen(feedType, ((FeedPageView) view).getContext());
    }

    /**
     * The title is set on every resume, even when no load follows. A load starts only when the
     * source is idle, reports that it needs loading, and holds no items yet. It then passes true
     * as the last argument, where loadMore and refresh pass false.
     */
    private void loadInitialFeed() {
        if (view == null) return;
        ((FeedPageView) view).setTitle(feedId);
        // Prevents a second request while one is running and avoids reloading a feed the source
        // says is complete.
        if(feedManager.isLoading() || !feedManager.needsLoad()) return;
        if(feedManager.getResult() != null && feedManager.getResult().getItems() != null && !VideoderUtils.isNullOrEmpty(feedManager.getResult().getItems())) {
            return;
        }

        showLoading();
        // This presenter is the callback, so the outcome arrives in onResult(FeedItemsFetchResult)
        // or onError.
        feedManager.load(((FeedPageView)view).getContext(), this, true);
    }

    @Override
    public void pause() {
        if(getMainView() != null) {
            getMainView().getSettings().removeListener(this);
        }
        resetFeedState();
    }

    private void resetFeedState() {
        if(feedManager != null){
            // Detaching the source while leaving its result in place is what lets onAttach and
            // loadInitialFeed reuse the cached items later.
            feedManager.detach();
        }

        hideLoading();
    }

    /**
     * Hides any error first. With an empty list the full-screen loading view is shown; with rows
     * already present a loading item is added to the list instead.
     */
    private void showLoading() {
        if(view != null) {
            ((FeedPageView)view).hideError();
            if(adapter.getItemCount() == 0) {
                ((FeedPageView)view).showLoading();
            } else {
                adapter.addLoadingItem();
            }
        }
    }

    /**
     * Clears both forms of loading indicator; the adapter's loading items are removed even when
     * the view is gone.
     */
    private void hideLoading() {
        if(view != null) {
            ((FeedPageView)view).hideLoading();
        }

        adapter.removeLoadingItems();
    }


    @Override
    protected void onAttach() {
        // When a result is already cached, for example after pause and resume, its items are put
        // back into the adapter with true as the first flag, while fresh pages in onResult pass
        // false.
        if(feedManager.getResult() != null && !VideoderUtils.isNullOrEmpty(feedManager.getResult().getItems())) {

            hideLoading();
            adapter.setFeedItems(true, feedManager.getResult().getItems());
        }
    }

    protected FeedListView createFeedAdapter() {
        // The adapter receives the ad response and this presenter, which acts as its item filter.
        return new FeedListPresenter(adResponse, this);
    }

    @Override
    public void setSelected(int position, boolean selected) {
        // Rows that are not media rows resolve to null and are ignored.
        if(getMainView() == null) return;
        MediaViewModel itemWithModel = getMediaViewModel(position);
        if(itemWithModel == null) return;
        Media media = itemWithModel.getMedia().getMedia();

        if(selected) {
            // Selecting inserts a download built from the current preferences at index 0 with
            // false as the last flag; deselecting removes every entry for the same media.
            getMainView().getSettings().addAt(new PreferredDownload(media, getMainView().getSettings().getPreferredType(), AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null), 0, false);
        } else {
            getMainView().getSettings().removeByMedia(media, false);
        }
    }

    @Override
    public boolean isSelectable(int position) {
        // only media items that aren't restricted can be selected
        switch (adapter.getItem(position).getType()) {
            case 13:
            case 998:
            case 999:
                return false;
            case 2:
                return !adapter.getItem(position).getMediaItem().getMedia().getMedia().isRestricted();
            case 5:
                return !adapter.getItem(position).getAltMedia().getMedia().getMedia().isRestricted();
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
                return false;
            default:
                return false;
        }
    }

    @Override
    public void clearSelection() {
        // Clears every selection held in the settings, not only those made on this screen.
        if(getMainView() == null) return;
        getMainView().getSettings().clearAll();
    }

    @Override
    public void loadMore() {
        // Paging needs a first page: with no result or an empty item list nothing happens, so
        // scrolling cannot start a load before loadInitialFeed or refresh has produced items.
        if (view == null || feedManager.getResult() == null || feedManager.getResult().getItems() == null || feedManager.getResult().getItems().size() <= 0) {
            return;
        }

        // The needsLoad and isLoading checks stop repeated scroll events from starting parallel
        // page requests.
        if(feedManager.needsLoad() && !feedManager.isLoading()) {
            adapter.addLoadingItem();
            feedManager.load(((FeedPageView)view).getContext(), this, false);
        }
    }

    @Override
    public void refresh() {
        // The source is detached and its result and error are cleared before the new load. isFeedEmpty
        // reports true until items come back.
        feedManager.detach();
        feedManager.clearResult();
        feedManager.clearError();
        // Emptying the adapter first makes showLoading see zero items and show the full-screen
        // loading view rather than a loading row.
        adapter.clearItems(false);
        // Without a view nothing loads here; the next resume goes through loadInitialFeed, which
        // finds no items and loads again.
        if(view != null) {
            showLoading();
            feedManager.load(((FeedPageView)view).getContext(), this, false);
        }
    }

    @Override
    public void onResult(Object data) {
        // The data argument is ignored; the adapter is only asked to refresh its media states.
        if(adapter != null) adapter.refreshMediaStates();
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public void showMediaOptionsAt(int position, View anchor) {
        MediaViewModel media = getMediaViewModel(position);
        if(media == null) return;
        showItemMenu(position, anchor, new SectionItem(media.getMedia()));
    }

    @Override
    public void openUploaderAt(int position) {
        MediaViewModel media = getMediaViewModel(position);
        if(media == null) return;
        String uploaderUrl = media.getMedia().getMedia().getUploaderUrl();
        // Only uploader URLs containing "youtube" are handled. Any other URL, or null, does
        // nothing.
        if(uploaderUrl == null || !uploaderUrl.contains("youtube")){
            return;
        }

        // parseChannelUrl yields the channel id first and its name second; a null pair or a blank
        // part ends the method before an Uploader is built.
        Pair<String, String> result = UrlUtils.parseChannelUrl(uploaderUrl);
        if(result == null){
            return;
        }

        String id = result.first;
        String name = result.second;

        if(StringUtils.isBlankOrInvalid(id) || StringUtils.isBlankOrInvalid(name)){
            return;
        }

        Uploader uploader = new Uploader(id, name);
        if(getMainView() != null) {
            getMainView().showUploader(uploader);
        }
    }

    @Override
    public void downloadMediaAt(int position) {
        MediaViewModel media = getMediaViewModel(position);
        // Adds the media to the download settings only if it is absent, through startDownload.
        if(media != null) startDownload(media.getMedia().getMedia());
    }

    @Override
    public void quickDownloadMediaAt(int position, View anchor) {
        MediaViewModel media = getMediaViewModel(position);
        if(media == null) return;
        // Despite the name, this goes through showMediaMenu, which opens the player sized from the
        // anchor view.
        showMediaMenu(anchor, media.getMedia().getMedia());
    }

    @Override
    public void onMediaDetailRequested(int position) {
        MediaViewModel media = getMediaViewModel(position);
        if(media == null) return;
        openMediaDetail(media.getMedia().getMedia());
    }

    @Override
    public void toggleMediaAt(int position) {
        MediaViewModel mediaViewModel = getMediaViewModel(position);
        // The same row object is set back at its position so the adapter picks up the flipped
        // expanded flag.
        mediaViewModel.setExpanded(!mediaViewModel.isExpanded());
        adapter.setItem(position, adapter.getItem(position));
    }

    private void openMediaDetail(Media media) {
        if(getMainView() == null) return;
        getMainView().showMediaDetail(new MediaDetailResult(media, "feed"));
    }

    @Override
    public void startDragSelectAt(int position) {
        if(view != null) {
            ((FeedPageView) view).setDragSelectActive(true, position);
        }
    }

    @Override
    public void onMediaItemClicked(int position) {
        MediaViewModel mediaViewModel = getMediaViewModel(position);
        if(mediaViewModel == null) return;
        openMediaDetail(mediaViewModel.getMedia().getMedia());
    }

    @Override
    public void quickDownloadMedia(int position, View anchor) {
        MediaViewModel media = getMediaViewModel(position);
        if(media == null) return;
        showMediaMenu(anchor, media.getMedia().getMedia());
    }

    @Override
    public void showMediaOptions(int position, View anchor) {
        MediaViewModel media = getMediaViewModel(position);
        if(media == null) return;
        showItemMenu(position, anchor, new SectionItem(media.getMedia()));
    }

    @Override
    public void onMediaDownloadClicked(int position) {
        MediaViewModel media = getMediaViewModel(position);
        if(media == null) return;
        startDownload(media.getMedia().getMedia());
    }

    @Override
    public void togglePreview(int position) {
        MediaViewModel mediaViewModel = getMediaViewModel(position);
        // Unlike toggleMediaAt, the row is replaced by a new AdapterItem built from the model with
        // false.
        mediaViewModel.setExpanded(!mediaViewModel.isExpanded());
        adapter.setItem(position, new AdapterItem(mediaViewModel, false));
    }

    @Override
    public void startDragSelect(int position) {
        if(view != null) {
            ((FeedPageView) view).setDragSelectActive(true, position);
        }
    }

    @Override
    public void openMediaListAt(int fittingPosition) {
        // getMediaListWrapper only resolves rows of type 3 or 6.
        MediaListWithOptionsWrapper wrapper = getMediaListWrapper(fittingPosition);
        MediaList mediaList = wrapper.getMediaList();
        openMediaList(mediaList);
    }

    @Override
    public void showMediaListOptions(int fittingPosition, View anchor) {
        MediaListWithOptionsWrapper wrapper = getMediaListWrapper(fittingPosition);
        showItemMenu(fittingPosition, anchor, new SectionItem(wrapper));
    }

    private void openMediaList(MediaList mediaList) {
        if(getMainView() == null) return;
        getMainView().showMediaList(mediaList);
    }

    private MediaViewModel getMediaViewModel(int fittingPosition) {
        // Type 2 rows carry their model in getMediaItem and type 5 rows in getAltMedia. Any other
        // type gives null, which callers that check for null treat as "not a media row".
        AdapterItem item = adapter.getItem(fittingPosition);
        switch (item.getType()) {
            case 2:
                return item.getMediaItem();
            case 5:
                return item.getAltMedia();
        }
        return null;
    }

    @Override
    public void openUploaderListAt(int fittingPosition) {
        // getUploaderWrapper only resolves rows of type 4 or 7.
        UploaderWithOptionsWrapper wrapper = getUploaderWrapper(fittingPosition);
        Uploader uploader = wrapper.getUploader();
        openUploader(uploader);
    }

    @Override
    public void openSubscriptionChannel(int suggestionsIndex) {
        // Looks up the row of type 10 and opens the channel at suggestionsIndex in its playlist;
        // with no such row nothing happens.
        AdapterItem item = adapter.findItemByType(10);
        if (item == null) return;
        Uploader channel = item.getPlaylist().getItem(suggestionsIndex).getChannel().getChannelInfo();
        openUploader(channel);
    }

    @Override
    public void openSubscriptions() {
        if(getMainView() == null || view == null) return;
        // Builds a subscribed-channels argument with both values null, then opens it as a new feed
        // titled with the subscriptions string.
        SubscribedChannelsFeedFetchArgument argument = new SubscribedChannelsFeedFetchArgument(null, null);
        FeedFetchArgument feedArgument = new FeedFetchArgument(argument);
        getMainView().showFeed(feedArgument, ((FeedPageView)view).getContext().getString(R.string.subscribtions));
    }

    @Override
    public void showUploaderOptions(int fittingPosition, View anchor) {
        UploaderWithOptionsWrapper wrapper = getUploaderWrapper(fittingPosition);
        showItemMenu(fittingPosition, anchor, new SectionItem(wrapper));
    }

    private void openUploader(Uploader uploader) {
        if(getMainView() == null) return;
        getMainView().showUploader(uploader);
    }

    @Override
    public void setSectionExpanded(int position, boolean expanded) {
        AdapterItem item = adapter.getItem(position);
        // The header object is changed in place, then set back at the same position so the adapter
        // sees the new state.
        item.getHeader().setExpanded(expanded);
        adapter.setItem(position, item);
    }

    /**
     * In the section methods, i is the adapter position of the section row and position is the
     * entry index inside that section's header.
     */
    @Override
    public void onSectionMediaClicked(int i, int position) {
        MediaViewModel media = getSectionMedia(i, position);
        if(media == null) return;
        openMediaDetail(media.getMedia().getMedia());
    }

    @Override
    public void quickDownloadSectionMedia(int i, int position, View anchor) {
        MediaViewModel media = getSectionMedia(i, position);
        if(media == null) return;
        showMediaMenu(anchor, media.getMedia().getMedia());
    }

    @Override
    public void showSectionMediaOptions(int i, int position, View anchor) {
        MediaViewModel media = getSectionMedia(i, position);
        if(media == null) return;
        showSectionItemMenu(i, position, anchor, new SectionItem(media.getMedia()));
    }

    @Override
    public void downloadSectionMedia(int i, int position) {
        MediaViewModel media = getSectionMedia(i, position);
        if(media == null) return;
        startDownload(media.getMedia().getMedia());
    }

    @Override
    public void toggleSectionMedia(int i, int position) {
        MediaViewModel media = getSectionMedia(i, position);
        if(media == null) return;
        media.setExpanded(!media.isExpanded());
        // The header entry is replaced with a new SectionAdapterItem wrapping the same, now
        // flipped, model.
        adapter.getItem(i).getHeader().setItem(position, new SectionAdapterItem(media));
    }

    @Override
    public void queueSectionMedia(int i, int position) {
        MediaViewModel media = getSectionMedia(i, position);
        if(media == null) return;
        startDownload(media.getMedia().getMedia());
    }

    @Override
    public void openSectionUploader(int i, int position) {
        UploaderWithOptionsWrapper uploaderWrapper = getSectionUploader(i, position);
        if(uploaderWrapper == null) return;
        openUploader(uploaderWrapper.getUploader());
    }

    @Override
    public void showSectionUploaderMenu(int i, int position, View anchor) {
        UploaderWithOptionsWrapper wrapper = getSectionUploader(i, position);
        showSectionItemMenu(i, position, anchor, new SectionItem(wrapper));
    }

    @Override
    public void openSectionMediaList(int i, int position) {
        MediaListWithOptionsWrapper wrapper = getSectionMediaList(i, position);
        if(wrapper == null) return;
        MediaList mediaList = wrapper.getMediaList();
        openMediaList(mediaList);
    }

    @Override
    public void showSectionMediaListMenu(int i, int position, View anchor) {
        MediaListWithOptionsWrapper wrapper = getSectionMediaList(i, position);
        showSectionItemMenu(i, position, anchor, new SectionItem(wrapper));
    }

    @Override
    public void post(Runnable runnable) {
        // Runnables are dropped when no view is attached.
        if (view != null) ((FeedPageView) view).post(runnable);
    }

    @Override
    public boolean isSelected(String url) {
        if(view == null || getMainView() == null) return false;
        return getMainView().getSettings().containsDownloadId(url);
    }

    @Override
    public boolean isValidUrl(String url) {
        return !StringUtils.isBlankOrInvalid(url);
    }

    /**
     * Row type 3 maps to getMediaList and type 6 to getAltMediaList; every other type gives null.
     */
    private MediaListWithOptionsWrapper getMediaListWrapper(int fittingPosition) {
        AdapterItem item = adapter.getItem(fittingPosition);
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
     * Row type 4 maps to getUploader and type 7 to getAltUploader; every other type gives null.
     */
    private UploaderWithOptionsWrapper getUploaderWrapper(int fittingPosition) {
        AdapterItem item = adapter.getItem(fittingPosition);
        switch (item.getType()) {
            case 4:
                return item.getUploader();
            case 7:
                return item.getAltUploader();
        }
        return null;
    }

    /**
     * Only section rows of type 1 have a header to search. Inside it, entry type 0 is media;
     * getSectionMediaList takes type 1 and getSectionUploader takes type 2.
     */
    private MediaViewModel getSectionMedia(int fittingPosition, int index) {
        AdapterItem item = adapter.getItem(fittingPosition);
        if(item.getType() != 1) return null;
        SectionAdapterItem item1 = item.getHeader().getItem(index);

        switch (item1.getType()) {
            case 0:
                return item1.getMediaItem();
        }
        return null;
    }

    private MediaListWithOptionsWrapper getSectionMediaList(int fittingPosition, int index) {
        AdapterItem item = adapter.getItem(fittingPosition);
        if(item.getType() != 1) return null;
        SectionAdapterItem item1 = item.getHeader().getItem(index);

        switch (item1.getType()) {
            case 1:
                return item1.getMediaList();
        }
        return null;
    }

    private UploaderWithOptionsWrapper getSectionUploader(int fittingPosition, int index) {
        AdapterItem item = adapter.getItem(fittingPosition);
        if(item.getType() != 1) return null;
        SectionAdapterItem item1 = item.getHeader().getItem(index);

        switch (item1.getType()) {
            case 2:
                return item1.getUploader();
        }
        return null;
    }

    private void startDownload(Media media) {
        if(getMainView() == null) return;
        // Built from the same preferences as in setSelected, but added only if absent, with true
        // as the last flag.
        getMainView().getSettings().addIfAbsent(new PreferredDownload(media, getMainView().getSettings().getPreferredType(), AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null), true);
    }

    private void showMediaMenu(View anchor, Media media) {
        if(getMainView() == null) return;
        // getLocationOnScreen fills x into index 0 and y into index 1; with the anchor's scale and
        // width these tell the player where to open from.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        getMainView().showPlayer(media, false, anchor.getScaleX(), anchor.getScaleY(), location[0], location[1], anchor.getWidth());
    }

    private void showItemMenu(final int fittingPosition, View anchor, final SectionItem item) {
        // -99 marks a top-level item rather than an entry inside a section
        showSectionItemMenu(fittingPosition, -99, anchor, item);
    }

    private void showSectionItemMenu(final int fittingPosition, final int index, View anchor, final SectionItem item) {
        if(view == null || getMainView() == null) return;

        // The listener posts work through the view and hands back the current main view as host,
        // so both may be null if the screen is torn down while the menu is open.
        new VideoOptionMenu().showOverflowMenu(anchor, item, ((FeedPageView) view).getContext(), new VideoOptionMenu.NoOpOptionListener() {
            @Override
            public void runOnHost(Runnable runnable) {
                if (view != null) ((FeedPageView) view).post(runnable);
            }

            @Override
            public MainView getHost() {
                return FeedPresenter.this.getMainView();
            }

            @Override
            public void onRemoved() {
                super.onRemoved();
                try {
                    // For an item of type 2, every cached feed item whose section item is also
                    // type 2 and has an uploader with the same web id is dropped. The subscription
                    // state for that uploader's page URL is then set to false.
                    if(item.getType() == 2) {
                        if (feedManager.getResult() != null && !VideoderUtils.isNullOrEmpty(feedManager.getResult().getItems())) {
                            List<FeedItem> items = feedManager.getResult().getItems();
                            for(int i = 0; i < items.size(); i++) {
                                if(items.get(i).getType() == 2 && items.get(i).getSectionItem().getType() == 2 && items.get(i).getSectionItem().getUploaderWrapper().getUploader().getWebId().equals(item.getUploaderWrapper().getUploader().getWebId())){
                                    items.remove(i);
                                    // Stepping back after a removal keeps the next item from being
                                    // skipped. For example, with items A, B, C where A and B
                                    // match: A is removed at 0, i returns to 0 and B is checked
                                    // next.
                                    i--;
                                }
                            }
                        }
                        SubscriptionManager.getInstance().setSubscriptionState(item.getUploaderWrapper().getUploader().getWebPageUrl(), false);
                    }

                    // Top-level rows arrive with index -99 from showItemMenu and remove the whole
                    // row; a non-negative index removes only that entry from the section's header.
                    if(index < 0) {
                        adapter.removeItem(fittingPosition);
                    } else {
                        adapter.getItem(fittingPosition).getHeader().removeItem(index);
                    }

                    // When the last row is removed, goBack presses back on the host activity
                    // and leaves the emptied screen.
                    if(adapter.getItemCount() == 0) {
                        FeedPresenter.this.goBack();
                    }
                } catch (Exception e){
                }
            }
        });
    }

    @Override
    public void openSectionLink(int fittingPosition) {
        if (getMainView() == null) return;
        // The link comes from the header of the section row at this position.
        String message = adapter.getItem(fittingPosition).getHeader().getHeaderUrl();
        // History URLs open the watch history and never reach the parser.
        if (UrlUtils.isHistoryUrl(message)) {
            getMainView().showWatchHistory();
            return;
        }
        UrlParser parser = new UrlParser(message);
        // With no parsed result, a non-blank first URL is opened in the browser and tracked as opened
        // from an intent. Failing that, a non-blank query is searched. If both are blank
        // nothing happens.
        if (parser.getFirstResult() == null) {
            if (!StringUtils.isBlankOrInvalid(parser.getFirstUrl())) {
                getMainView().showInBrowser(parser.getFirstUrl());
                EventTracker.trackBrowserOpened("from_intent");
            } else if (!StringUtils.isBlankOrInvalid(parser.getQuery())) {
                getMainView().showSearchResults(parser.getQuery(), false);
            }
            return;
        }

        // The first result holding a media list is preferred; when none has one, the first result
        // is used.
        List<SearchResultItem> results = parser.getResults();
        SearchResultItem item = results.get(0);

        for (SearchResultItem item1 : results) {
            if (item1.getMediaList() != null) {
                item = item1;
                break;
            }
        }

        // Result types 1, 2, 3 and 5 each open a different screen; any other type does nothing.
        switch (item.getResultType()) {
            case 1:
                getMainView().showMediaDetail(new MediaDetailResult(item.getMedia(), "feed_section_view_all"));
                break;
            case 2:
                getMainView().showMediaList(item.getMediaList());
                break;
            case 3:
                getMainView().showMediaDetail(item.getMediaDetail());
                break;
            case 5:
                getMainView().showUploader(item.getUploader());
                break;
        }
    }

    @Override
    public void goBack() {
        // The view's context is cast to an Activity so the back press reaches the hosting
        // activity.
        if(view != null) {
            ((Activity)(((FeedPageView) view).getContext())).onBackPressed();
        }
    }

    @Override
    public void openSearch() {
        if(getMainView() == null) return;
        // Opens search with no query.
        getMainView().showSearch(null, true, false, true);
    }

    @Override
    public void openBrowser() {
        if(getMainView() == null) return;
        // The browser open is tracked before the browser is shown.
        EventTracker.trackBrowserOpened("from_browser_icon");
        getMainView().showBrowser(false);
    }

    @Override
    public void openDownloads() {
        if(getMainView() == null) return;
        getMainView().showDownloads();
    }



    @Override
    public void onError(FeedItemsFetchError errorResult) {
        if (view == null) return;
        // Error type 1 shows the no-internet text with its subtitle and a button. The icon is set
        // only when the list is empty, otherwise it keeps -99. Type 2 shows the unknown-error text
        // with a button and dismiss set. Any other type passes null text and no button. The third
        // argument tells the view whether rows are already shown.
        hideLoading();
        String msg = null;
        String sub = null;
        String btnLabel = null;
        boolean showBtn = false;
        boolean dismiss = false;
        int icon = -99;
        switch (errorResult.getErrorType()) {
            case 1:
                msg = ((FeedPageView) view).getContext().getString(R.string.no_internet_connection);
                sub = ((FeedPageView) view).getContext().getString(R.string.no_internet_connection_sub);
                icon = getAdapter().getItemCount() == 0 ? R.drawable.ic_no_internet : icon;
                showBtn = true;
                break;
            case 2:
                msg = ((FeedPageView) view).getContext().getString(R.string.unknown_error);
                showBtn = true;
                dismiss = true;
                break;
        }
        ((FeedPageView) view).showError(msg, sub, getAdapter().getItemCount() != 0, icon, showBtn, btnLabel, dismiss);
    }

    @Override
    public void onResult(FeedItemsFetchResult result) {
        if (view == null) return;
        hideLoading();
        // A null result adds nothing, but the scroll check still runs.
        if (result != null) {
            adapter.setFeedItems(false, result.getItems());
        }
        // Runs after the new items are added to the adapter.
        placer.checkScroll();
    }

    @Override
    public void reportFeedError() {
        // The report carries the source's fetch argument and needs a view with a context.
        if(view != null && ((FeedPageView)view).getContext() != null) new ErrorReporter().reportHomeFeedError(((FeedPageView)view).getContext(), feedManager.getArgument());
    }

    @Override
    public boolean isFeedEmpty() {
        // True when no result is held or its item list is null or empty, which after refresh lasts
        // until the new items arrive.
        return feedManager.getResult() == null || VideoderUtils.isNullOrEmpty(feedManager.getResult().getItems());
    }
}
