/*
 * Presents one tab of an uploader page. It drives a paging model that fetches the tab's items,
 * puts results into the adapter, and turns row events into navigation, overflow menus, downloads
 * and selection on the main view. onResume registers with the settings, resumes the ad scheduler
 * and starts the first page if the tab has no items. The model answers through showTab or
 * showError, and loadMore appends later pages while the model reports more. onPause unregisters
 * and detaches the model. Outer positions index adapter rows, section callbacks add an inner index
 * into that row's feed item, and showTab settles ad placement once.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.presenter;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.AdRequestScheduler;
import com.welrabex.videoderbeta.ads.utils.feed.FeedAdBinder;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.SectionAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.uploader.page.UploaderPageFragment;
import com.welrabex.videoderbeta.fragments.uploader.page.tab.UploaderPagePresenterImpl;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter.UploaderPageAdapter;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter.UploaderPageAdapterView;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageAdapterItem;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageArgs;
import com.welrabex.videoderbeta.fragments.uploader.page.view.UploaderPageView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.feed.FeedAdPlacer;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;
import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeArgument;
import minelio.norderia.com.internal.api.yt_api.url.UrlUtils;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.SectionItem;
import minelio.norderia.com.internal.model.Uploader;
import minelio.norderia.com.internal.model.UploaderWithOptionsWrapper;

import java.util.List;

/**
 * Acts as the tab presenter callback, receiving showTab and showError from the paging model, and
 * as the adapter's callback. The view field is cast to UploaderPageView everywhere, so it must be
 * attached with that type.
 */
public class UploaderPagePresenter extends FeedAdBinder<UploaderPageAdapterItem, UploaderPageView<SpacedFeedAdapter>, UploaderPageAdapterView>
        implements AdRequestScheduler.ResultListener,
        NamedCallback,
        com.welrabex.videoderbeta.fragments.uploader.page.tab.UploaderPagePresenter.PresenterCallback,
        PagePresenter,
        UploaderPageAdapter.TextFilter {

    /**
     * Paging model built in the constructor. It owns the ChannelTab, its loading and can-load-more
     * state, and calls back into this presenter.
     */
    private com.welrabex.videoderbeta.fragments.uploader.page.tab.UploaderPagePresenter pageModel;
    /**
     * Position of this tab in the parent page. 0 gets the channel header and its own empty
     * message, and 1 to 3 are matched against /videos, /playlists and /channels links.
     */
    private int tabIndex;

    /**
     * Returned by getName. Title and index are joined with no separator, so title "Videos" at
     * index 1 gives "UploaderPagePresenter for : Videos1".
     */
    private String tag;

    public UploaderPagePresenter(ChannelTab tab, int tabIndex){
        super(7);
        this.tabIndex = tabIndex;
        this.tag = "UploaderPagePresenter for : " + tab.getTitle() + tabIndex;
        // The given tab may already hold items; onAttach shows those without loading them again.
        pageModel = new UploaderPagePresenterImpl(tab);
    }

    @Override
    protected UploaderPageAdapterView createAdapter() {
        return createPageAdapter();
    }

    /**
     * Separate factory so a subclass can supply another adapter; it passes the current adResponse,
     * which showTab assigns later.
     */
    protected UploaderPageAdapterView createPageAdapter() {
        return new UploaderPageAdapter(adResponse, this);
    }

    @Override
    public void onResume() {
        // Registering lets settings changes reach onResult, which refreshes media states; onPause
        // removes the listener, so the two calls come in pairs.
        if(getMainView() != null){
            getMainView().getSettings().addListener(this);
        }
        if(view != null && scheduler != null) {
            scheduler.loadDelayed(((UploaderPageView) view).getContext());
        }
        // Runs after registration, so a first page that was interrupted by onPause is started
        // again here.
        loadInitialPage();
    }

    private void loadInitialPage() {
        // Loads only when attached, idle, more is available and the tab has no items. Resuming a
        // tab that already has items or is mid-load does nothing.
        if(view != null && !pageModel.isLoading() && pageModel.canLoadMore() && VideoderUtils.isNullOrEmpty(pageModel.getTab().getItems())){
            // The indicator is shown before start so that hideProgress in the callback has
            // something to remove.
            showLoadingOrProgress();
            pageModel.start(((UploaderPageView) view).getContext(), this);
        }
    }

    @Override
    public void onPause() {
        if(getMainView() != null){
            getMainView().getSettings().removeListener(this);
        }
        // Detaching stops model callbacks while paused; hideProgress clears any indicator left by
        // an unfinished load.
        stopLoading();
    }

    private void stopLoading(){
        if(pageModel != null) {
            pageModel.detach();
        }
        hideProgress();
    }

    private void showLoadingOrProgress(){
        if(view != null) {
            // With no rows a full-screen progress is shown; otherwise a loading row is appended,
            // for example below the header on tab 0.
            if (adapter.getItemCount() == 0) {
                ((UploaderPageView) view).showProgress();
            } else {
                adapter.addLoadingItem();
            }
        }
    }

    private void hideProgress(){
        if(view != null) {
            ((UploaderPageView) view).hideProgress();
        }
        // Loading rows are removed whether or not a view is attached.
        adapter.removeLoadingItems();
    }

    @Override
    protected void onAttach() {
        // Shows content already held by the tab, for example after the view is recreated or state
        // is restored. Empty tabs are left for loadInitialPage in onResume.
        if(pageModel.getTab() != null && !VideoderUtils.isNullOrEmpty(pageModel.getTab().getItems())){
            showTab(pageModel.getTab());
        }
    }

    @Override
    public void setSelected(int position, boolean selected) {
        if(getMainView() != null){
            // Non-media rows give null and are ignored, so selecting a header or section does
            // nothing.
            MediaViewModel mediaItem = getMediaAt(position);
            if(mediaItem != null){
                Media media = mediaItem.getMedia().getMedia();
                if(selected){
                    // When selected, the media is enqueued as a preferred download built from
                    // the current preferences. Otherwise it is removed from the preferred downloads.
                    getMainView().getSettings().addAt(new PreferredDownload(
                            media, getMainView().getSettings().getPreferredType(),
                            AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                            AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null
                    ),0, false);
                } else {
                    getMainView().getSettings().removeByMedia(media, false);
                }
            }
        }
    }

    @Override
    public boolean isSelectable(int position) {
        // Rows of type 1, 2 and 4 are selectable unless their media is restricted, using the same
        // type mapping as getMediaAt; every other type returns false.
        int type = adapter.getItem(position).getType();
        switch (type){
            case 1: return !adapter.getItem(position).getPrimaryMedia().getMedia().getMedia().isRestricted();
            case 2: return !adapter.getItem(position).getSecondaryMedia().getMedia().getMedia().isRestricted();
            case 4: return !adapter.getItem(position).getMedia().getMedia().getMedia().isRestricted();
            default: return false;
        }
    }

    @Override
    public void clearSelection() {
        if(getMainView() != null) {
            // Delegates to settings.clearAll; nothing here limits it to this tab's media.
            getMainView().getSettings().clearAll();
        }
    }

    @Override
    public void loadMore() {
        // Requires at least one loaded item, so it never starts the first page; that is left to
        // loadInitialPage. Only a loading row is added, never full-screen progress.
        if(view != null && pageModel.getTab() != null && pageModel.getTab().getItems() != null && pageModel.getTab().getItems().size() > 0 && pageModel.canLoadMore() && !pageModel.isLoading()){
            adapter.addLoadingItem();
            pageModel.start(((UploaderPageView) view).getContext(), this);
        }
    }

    @Override
    public void onRefresh() {
        // Detaching first keeps an in-flight load from calling back into the tab that is about to
        // be reset. The tab, error and rows are then cleared before the restart.
        pageModel.detach();
        pageModel.resetTab();
        pageModel.clearError();
        adapter.clearItems(false);
        if(view != null) {
            // The adapter was just cleared, so this shows full-screen progress rather than a
            // loading row.
            showLoadingOrProgress();
            pageModel.start(((UploaderPageView) view).getContext(), this);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceData) {
        // Only the model holds state; the restored tab's items are shown by onAttach.
        pageModel.restoreState(savedInstanceData);
    }

    @Override
    public void saveState(Bundle data) {
        pageModel.saveState(data);
    }

    @Override
    public void onResult(Object result) {
        if(adapter != null){
            // Lets rows redraw their selection and download marks after a settings change.
            adapter.refreshMediaStates();
        }
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void showTab(ChannelTab tab) {
        // A result that arrives without a view, main view or parent fragment is not shown.
        if(view != null && getMainView() != null && getParentUploaderFragment() != null){
            hideProgress();
            ChannelDetails channelDetails = getParentUploaderFragment().getChannelDetails();
            // The header is only for tab 0, and only when the tab has an uploader and the parent's
            // channel details have a valid title. Its name, URL and subscribe data come from the
            // tab's uploader, and its banner from the channel details.
            if(tabIndex == 0 && tab.getUploader() != null && channelDetails != null
                    && !AppUtils.StringUtils.isBlankOrInvalid(channelDetails.getUploader().getTitle())){
                SubscribeArgument arg = new SubscribeArgument();
                arg.setChannelName(tab.getUploader().getTitle());
                arg.setChannelUrl(tab.getUploader().getWebPageUrl());
                arg.setData(tab.getUploader().getSubscribeData());
                adapter.addHeader(new UploaderPageArgs(tab.getUploader(), channelDetails.getBannerImage(), arg));
            }
            if(VideoderUtils.isNullOrEmpty(tab.getItems())){
                // On tab 0 the header counts as a row, so one row or fewer means nothing but the
                // header. Tab 0 with only a header shows no_featured_content, and tab 2 with no
                // rows shows no_results_found. An empty later page below existing rows shows no
                // message.
                if(adapter.getItemCount() <= (tabIndex == 0 ? 1 : 0)){
                    String msg = ((UploaderPageView) view).getContext().getString(tabIndex==0?R.string.no_featured_content:R.string.no_results_found);
                    ((UploaderPageView) view).showEmptyState(msg, null, false, -99, false, null, false);
                }
            } else {
                adapter.addTabItems(tab.getUploader(), tab.getItems());
            }

            // Ad placement is decided only once per presenter. After placer is set, later pages
            // and repeated showTab calls leave it alone.
            if(placer == null){
                boolean hasType8Item = false;
                boolean shouldShowBanners = false;
                // Policy 7 is kept for tab 0, and for other tabs whose rows match none of the
                // cases below.
                int adPolicy = 7;
                if(tabIndex != 0) {
                    // Any type 8 row turns off ads for this tab.
                    hasType8Item = adapter.findItemByType(8) != null;
                    boolean hasSectionItem = adapter.findItemByType(3) != null;
                    // Starts true and is cleared by any row of type 1 to 6. A tab with none of
                    // those rows gets no placer.
                    shouldShowBanners = true;
                    boolean hasStreamItem = false;
                    boolean hasSingleStreamItem = false;
                    for(int i = 0; i < adapter.getItemCount();i++){
                        UploaderPageAdapterItem item = adapter.getItem(i);
                        if(item.getType() == 2 || item.getType() == 1 || item.getType() == 4 || item.getType() == 5 || item.getType() == 3 || item.getType() == 6){
                            shouldShowBanners = false;
                        }
                        if(item.getType() == 4 || item.getType() == 5){
                            hasSingleStreamItem = true;
                        }
                        if(item.getType() == 6 || item.getType() == 2 || item.getType() == 1){
                            hasStreamItem = true;
                        }
                    }
                    // Section rows win over stream rows, and those win over single stream rows.
                    // Rows of types 3 and 1 give 8, types 6 and 4 give 10, and only type 4 gives
                    // 9.
                    if(!hasType8Item && !shouldShowBanners){
                        if(hasSectionItem){
                            adPolicy = 8;
                        } else if(hasStreamItem){
                            adPolicy = 10;
                        } else if(hasSingleStreamItem){
                            adPolicy = 9;
                        }
                    }
                }
                // Both flags stay false on tab 0, so tab 0 always asks for policy 7.
                if(!hasType8Item && !shouldShowBanners) {
                    // The second argument is true for every policy except 8.
                    adResponse = VideoderUtils.getAdModelById(adPolicy, adPolicy != 8);
                    // With no ad model for this id, placer stays null and the decision is made
                    // again on the next showTab.
                    if (adResponse != null) {
                        placer = new FeedAdPlacer(this, adResponse);
                        ((UploaderPageView) view).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(view != null && placer != null && ((UploaderPageView) view).isLoaded()){
                                    placer.setActive(true);
                                }
                            }
                        }, 500);
                    }
                }

            }
        }
    }

    @Override
    public void showError(ChannelError error) {
        if(view != null){
            hideProgress();
            String message = null;
            String detail = null;
            boolean showRetry = false;
            int icon = -99;
            boolean crashButtons = false;
            // Code 1 shows no-internet text, an icon and retry. Code 2 shows an unknown-error
            // message with retry and crash buttons. Any other code shows a state with no message,
            // no retry and icon -99.
            switch (error.getCode()){
                case 1:
                    showRetry = true;
                    message = ((UploaderPageView) view).getContext().getString(R.string.no_internet_connection);
                    detail = ((UploaderPageView) view).getContext().getString(R.string.no_internet_connection_sub);
                    icon = R.drawable.ic_no_internet;
                    break;
                case 2:
                    crashButtons = true;
                    showRetry = true;
                    message = ((UploaderPageView) view).getContext().getString(R.string.unknown_error);
            }
            // Skip is offered only when rows are still shown, as when a later page fails.
            boolean showSkip = getAdapter().getItemCount() != 0;
            ((UploaderPageView) view).showEmptyState(message, detail, showSkip, icon, showRetry, null, crashButtons);
        }
    }

    private UploaderPageFragment.ParentCallback getParentUploaderFragment() {
        // The view's fragment must be nested in a parent that implements ParentCallback, or this
        // cast throws ClassCastException.
        return view == null?null:(UploaderPageFragment.ParentCallback) ((UploaderPageView) view).getFragment().getParentFragment();
    }

    @Override
    public void shareUploader(View anchor) {
        if(getMainView() != null && view != null){
            // Shares the uploader of the whole tab, not of a row, and ignores the anchor.
            Uploader uploader = pageModel.getTab().getUploader();
            new VideoOptionMenu().openShareUrl(new SectionItem(new UploaderWithOptionsWrapper(uploader, null)), getMainView());
        }
    }

    @Override
    public void showMediaOptionsAt(int position, View anchor) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            showItemMenu(position, anchor, new SectionItem(mediaItem.getMedia()));
        }
    }

    @Override
    public void onMediaDownloadClicked(int position) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            downloadMedia(mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void onMediaItemClicked(int position) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            openMediaDetail(mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void quickDownloadMedia(int position, View anchor) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            showMediaMenu(anchor, mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void quickDownloadMediaAt(int position, View anchor) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            showMediaMenu(anchor, mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void openUploaderAt(int position) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            String url = mediaItem.getMedia().getMedia().getUploaderUrl();
            // Only URLs containing "youtube" are parsed. Any other URL, or one whose parsed name
            // or id is blank, opens nothing.
            if(url == null || !url.contains("youtube")) return;
            Pair<String, String> nameId = UrlUtils.parseChannelUrl(url);
            if(nameId == null) return;
            String name = nameId.first;
            String id = nameId.second;
            if(AppUtils.StringUtils.isBlankOrInvalid(name) || AppUtils.StringUtils.isBlankOrInvalid(id)) return;
            Uploader uploader = new Uploader(name, id);
            if(getMainView() != null){
                getMainView().showUploader(uploader);
            }

        }
    }

    @Override
    public void showMediaOptions(int pos, View anchor) {
        MediaViewModel mediaItem = getMediaAt(pos);
        if(mediaItem != null){
            showItemMenu(pos, anchor, new SectionItem(mediaItem.getMedia()));
        }
    }

    @Override
    public boolean isFull() {
        // While attached, this reports whether the view is in the foreground; otherwise the base
        // class decides.
        return view == null ? super.isFull() : ((UploaderPageView) view).isInForeground();
    }

    private void openMediaDetail(Media media){
        if(getMainView() != null){
            // "channel_feed" is the source label for detail opened from a row; a section's
            // view-all link uses "channel_feed_section_view_all" instead.
            getMainView().showMediaDetail(new MediaDetailResult(media, "channel_feed"));
        }
    }

    @Override
    public void startDragSelectAt(int clickedItemPosition) {
        if(view != null) {
            ((UploaderPageView) view).setDragSelectActive(true, clickedItemPosition);
        }
    }

    @Override
    public void onMediaDetailRequested(int position) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            openMediaDetail(mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void downloadMediaAt(int position) {
        MediaViewModel mediaItem = getMediaAt(position);
        if(mediaItem != null){
            downloadMedia(mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void togglePreview(int position) {
        MediaViewModel mediaItem = getMediaAt(position);
        // Flips the expansion and puts a new adapter item built from the media model in place of
        // the row.
        mediaItem.setExpanded(!mediaItem.isExpanded());
        adapter.setItem(position, new UploaderPageAdapterItem(mediaItem));
    }

    @Override
    public void startDragSelect(int pos) {
        if(view != null){
            ((UploaderPageView) view).setDragSelectActive(true, pos);
        }
    }

    @Override
    public void openMediaListAt(int clickedItemPosition) {
        // Expects the row at this position to carry a media list.
        openMediaListDetail(adapter.getItem(clickedItemPosition).getMediaList().getMediaList());
    }

    @Override
    public void showMediaListOptions(int position, View anchor) {
        showItemMenu(position, anchor, new SectionItem(adapter.getItem(position).getMediaList()));
    }

    private void openMediaListDetail(MediaList list){
        if(getMainView() != null){
            getMainView().showMediaList(list);
        }
    }

    @Override
    public void showUploaderOptions(int position, View anchor) {
        showItemMenu(position, anchor, new SectionItem(adapter.getItem(position).getUploaderWrapper()));
    }

    @Override
    public void openUploaderListAt(int pos) {
        openUploaderDetail(adapter.getItem(pos).getUploaderWrapper().getUploader());
    }

    private void openUploaderDetail(Uploader uploader){
        if(getMainView() != null){
            getMainView().showUploader(uploader);
        }
    }

    @Override
    public void setSectionExpanded(int pos, boolean isExpanded) {
        UploaderPageAdapterItem item = adapter.getItem(pos);
        // The section's feed item is changed in place, and setItem then pushes the same item back
        // to the adapter.
        item.getFeedItem().setExpanded(isExpanded);
        adapter.setItem(pos, item);
    }

    @Override
    public void onSectionMediaClicked(int position, int itemPos) {
        // position is the outer adapter row and itemPos the entry inside its section. The result
        // is null unless the row is type 3 and the entry is type 0.
        MediaViewModel mediaItem = getSectionMedia(position, itemPos);
        if(mediaItem != null){
            openMediaDetail(mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void quickDownloadSectionMedia(int id, int multiPos, View view) {
        MediaViewModel mediaItem = getSectionMedia(id, multiPos);
        if(mediaItem != null){
            showMediaMenu(view, mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void showSectionMediaOptions(int id, int multiPos, View view) {
        MediaViewModel mediaItem = getSectionMedia(id, multiPos);
        if(mediaItem != null){
            showSectionMenu(id, multiPos, view, new SectionItem(mediaItem.getMedia()));
        }
    }

    @Override
    public void downloadSectionMedia(int id, int multiPos) {
        MediaViewModel mediaItem = getSectionMedia(id, multiPos);
        if(mediaItem != null){
            downloadMedia(mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void toggleSectionMedia(int id, int multiPos) {
        MediaViewModel mediaItem = getSectionMedia(id, multiPos);
        if(mediaItem != null){
            mediaItem.setExpanded(!mediaItem.isExpanded());
            // A new SectionAdapterItem with the toggled media replaces the entry inside the
            // section's feed item.
            adapter.getItem(id).getFeedItem().setItem(multiPos, new SectionAdapterItem(mediaItem));
        }
    }

    @Override
    public void queueSectionMedia(int id, int multiPos) {
        MediaViewModel mediaItem = getSectionMedia(id, multiPos);
        if(mediaItem != null){
            downloadMedia(mediaItem.getMedia().getMedia());
        }
    }

    @Override
    public void openSectionUploader(int id, int multiPos) {
        UploaderWithOptionsWrapper w = getSectionUploader(id, multiPos);
        if(w != null){
            openUploaderDetail(w.getUploader());
        }
    }

    @Override
    public void showSectionUploaderMenu(int id, int multiPos, View anchor) {
        UploaderWithOptionsWrapper w = getSectionUploader(id, multiPos);
        if(w != null){
            showSectionMenu(id, multiPos, anchor, new SectionItem(w));
        }
    }

    @Override
    public void toggleMediaAt(int pos) {
        MediaViewModel mediaItem = getMediaAt(pos);
        mediaItem.setExpanded(!mediaItem.isExpanded());
        // The same row object is set back so the adapter redraws it with the new expansion.
        adapter.setItem(pos, adapter.getItem(pos));
    }

    @Override
    public void openSectionMediaList(int id, int innerIndex) {
        MediaListWithOptionsWrapper w = getSectionMediaList(id, innerIndex);
        if(w != null){
            openMediaListDetail(w.getMediaList());
        }
    }

    @Override
    public void showSectionMediaListMenu(int id, int multiPos, View anchor) {
        MediaListWithOptionsWrapper w = getSectionMediaList(id, multiPos);
        if(w != null){
            showSectionMenu(id, multiPos, anchor, new SectionItem(w));
        }
    }

    @Override
    public void openSectionLink(int id) {
        if(getMainView() == null || getParentUploaderFragment() == null) return;
        // id must point to a section row, since only that row's feed item supplies the header URL.
        String url = adapter.getItem(id).getFeedItem().getHeaderUrl();
        // History URLs open the watch history and never reach the parser.
        if(UrlUtils.isHistoryUrl(url)) {
            getMainView().showWatchHistory();
            return;
        }
        UrlParser parser = new UrlParser(url);
        // With no parsed result, a URL is opened in the browser and tracked as a browser open.
        // Failing that, a non-blank query is searched. Otherwise nothing happens.
        if(parser.getFirstResult() == null){
            if(!AppUtils.StringUtils.isBlankOrInvalid(parser.getFirstUrl())){
                getMainView().showInBrowser(parser.getFirstUrl());
                EventTracker.trackBrowserOpened("from_intent");
            } else if(!AppUtils.StringUtils.isBlankOrInvalid(parser.getQuery())){
                getMainView().showSearchResults(parser.getQuery(), false);
            }

        } else {
            List<SearchResultItem> items = parser.getResults();
            // A non-null first result is taken to mean the results list has at least one entry.
            SearchResultItem first = items.get(0);
            // prefer a result that carries a media list
            for(SearchResultItem res : items){
                if(res.getMediaList() != null){
                    first = res;
                    break;
                }
            }
            // Type 5 opens a prebuilt media detail, 3 an uploader, 2 a media list and 1 a media
            // detail with the view-all label. Other types do nothing.
            switch (first.getResultType()){
                case 5:
                    getMainView().showMediaDetail(first.getMediaDetail());
                    break;
                case 3:
                    // A link to this same channel switches sections instead of opening a new page:
                    // /videos selects 1, /playlists selects 2 and /channels selects 3. These match
                    // the tab indexes that isViewAllEnabled() keeps.
                    if(first.getUploader().getWebId().equals(pageModel.getTab().getUploader().getWebId())){
                        first.getUploader().getWebPageUrl();
                        // A link to this channel that has none of these paths does nothing.
                        if(url.contains("/videos")) {
                            getParentUploaderFragment().setCurrentTab(1, true);
                        } else if(url.contains("/playlists")) {
                            getParentUploaderFragment().setCurrentTab(2, true);
                        } else if(url.contains("/channels")) {
                            getParentUploaderFragment().setCurrentTab(3, true);
                        }
                    } else {
                        getMainView().showUploader(first.getUploader());
                    }
                    break;
                case 2:
                    getMainView().showMediaList(first.getMediaList());
                    break;
                case 1:
                    getMainView().showMediaDetail(new MediaDetailResult(first.getMedia(), "channel_feed_section_view_all"));
                    break;
            }
        }
    }

    @Override
    public void runOnView(Runnable r) {
        // The runnable is posted to the view's queue, and dropped while no view is attached.
        if(view != null){
            ((UploaderPageView) view).post(r);
        }
    }

    @Override
    public boolean isSelected(String url) {
        // True only while attached and when the settings hold this URL as a download id.
        return view != null && getMainView() != null && getMainView().getSettings().containsDownloadId(url);
    }

    @Override
    public boolean isViewAllEnabled(String url) {
        // Hides view-all when the link points at the tab already shown. "/playlists" on tab 2
        // gives false and on tab 1 gives true; a blank URL gives false.
        if(AppUtils.StringUtils.isBlankOrInvalid(url)) return false;
        if(url.contains("/videos") && tabIndex == 1) return false;
        if(url.contains("/playlists") && tabIndex == 2) return false;
        if(url.contains("/channels") && tabIndex == 3) return false;
        return true;
    }

    /**
     * Maps a row to its media by type: 1 uses getPrimaryMedia, 2 getSecondaryMedia and 4 getMedia.
     * Any other type returns null, so the guarded callers ignore non-media rows.
     */
    private MediaViewModel getMediaAt(int position){
        UploaderPageAdapterItem uploaderPageAdapterItem = adapter.getItem(position);
        switch (uploaderPageAdapterItem.getType()){
            case 1:
                return uploaderPageAdapterItem.getPrimaryMedia();
            case 2:
                return uploaderPageAdapterItem.getSecondaryMedia();
            case 4:
                return uploaderPageAdapterItem.getMedia();
            default:
                return null;
        }
    }

    /**
     * Entries of type 0 inside a section row hold media. getSectionMediaList takes type 1 and
     * getSectionUploader type 2 in the same way.
     */
    private MediaViewModel getSectionMedia(int baseId, int innerId){
        UploaderPageAdapterItem item = adapter.getItem(baseId);
        if(item.getType() == 3) {
            SectionAdapterItem sitem = item.getFeedItem().getItem(innerId);
            if(sitem.getType() == 0){
                return sitem.getMediaItem();
            }
        }
        return null;
    }

    private MediaListWithOptionsWrapper getSectionMediaList(int baseId, int innerId){
        UploaderPageAdapterItem item = adapter.getItem(baseId);
        if(item.getType() == 3) {
            SectionAdapterItem sitem = item.getFeedItem().getItem(innerId);
            if(sitem.getType() == 1){
                return sitem.getMediaList();
            }
        }
        return null;
    }

    private UploaderWithOptionsWrapper getSectionUploader(int baseId, int innerId){
        UploaderPageAdapterItem item = adapter.getItem(baseId);
        if(item.getType() == 3) {
            SectionAdapterItem sitem = item.getFeedItem().getItem(innerId);
            if(sitem.getType() == 2){
                return sitem.getUploader();
            }
        }
        return null;
    }

    private void downloadMedia(Media media){
        if(getMainView() != null){
            // A download built from the same preferences as setSelected, but added through
            // addIfAbsent with true rather than addAt at index 0.
            getMainView().getSettings().addIfAbsent(new PreferredDownload(
                    media, getMainView().getSettings().getPreferredType(),
                    AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                    AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null
            ), true);
        }
    }

    private void showMediaMenu(View anchor, final Media item){
        if(getMainView() != null){
            int[] loc = new int[2];
            // The anchor's on-screen position, scale and width are passed to showPlayer along with
            // the media.
            anchor.getLocationOnScreen(loc);
            getMainView().showPlayer(item, false, anchor.getScaleX(), anchor.getScaleY(), loc[0], loc[1], anchor.getWidth());
        }
    }

    private void showItemMenu(final int pos, View anchor, final SectionItem item) {
        // -99 as multiPos marks a top-level row; onRemoved treats any negative value that way.
        showSectionMenu(pos, -99, anchor, item);
    }

    private void showSectionMenu(final int pos, final int multiPos, View anchor, final SectionItem item){
        if(view == null || getMainView() == null) return;
        new VideoOptionMenu().showOverflowMenu(anchor, item,
                ((UploaderPageView) view).getContext(),
                new VideoOptionMenu.NoOpOptionListener(){
                    @Override
                    public void runOnHost(Runnable r) {
                        if(view != null){
                            ((UploaderPageView) view).post(r);
                        }
                    }

                    @Override
                    public MainView getHost() {
                        return getMainView();
                    }

                    @Override
                    public void onRemoved() {
                        super.onRemoved();
                        // A top-level item removes its whole adapter row, and a section entry
                        // removes only its inner item. Both use positions captured when the menu
                        // was opened.
                        if(multiPos < 0){
                            adapter.removeItem(pos);
                        } else {
                            adapter.getItem(pos).getFeedItem().removeItem(multiPos);
                        }
                    }
                });
    }

    @Override
    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public void reportPageError() {
        if(view != null && ((UploaderPageView) view).getContext() != null){
            // Reports against the tab as currently held by the model, including items loaded so
            // far.
            new ErrorReporter().reportChannelPageError(((UploaderPageView) view).getContext(), pageModel.getTab());
        }
    }

    @Override
    protected boolean isPlacementEnabled() {
        return false;
    }

    @Override
    public boolean isFeedEmpty() {
        // Tab 0 counts as empty with one item or fewer: one item there is empty, while one item on
        // tab 1 is not.
        return pageModel.getTab() == null || VideoderUtils.isNullOrEmpty(pageModel.getTab().getItems()) ||
                (tabIndex == 0 && pageModel.getTab().getItems().size() <= 1);
    }
}
