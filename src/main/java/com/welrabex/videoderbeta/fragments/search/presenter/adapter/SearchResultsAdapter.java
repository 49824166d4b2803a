/*
 * Builds and maintains the rows shown for a search. Section results are appended as media,
 * uploader and media-list rows, an artist header built from ArtistInfo is placed at the top, and
 * loading and empty-state placeholder rows are inserted or removed. Items live in the inherited
 * items list, and each insert, removal or selection change is mirrored to feedAdapter with a
 * matching notification when feedAdapter is not null. Selection of media rows comes from the
 * Filter passed in, and refreshMediaState re-reads it so that rows and the header's state keep up
 * after selections change.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.search.model.EmptyItem;
import com.welrabex.videoderbeta.fragments.search.model.SearchAdapterItem;
import com.welrabex.videoderbeta.fragments.search.model.SearchState;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.albums.ListAlbumsSource;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.toptracks.AbstractTopTracksSource;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.ArtistInfo;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.RelatedArtist;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.List;

public class SearchResultsAdapter extends BaseAdAdapter<SearchAdapterItem> implements SearchResultsView {

    /**
     * Decides which media ids count as selected; it sets the first selection of media rows and
     * header top tracks, and it is consulted again on every refresh.
     */
    private Filter filter;

    private boolean nsfwEnabled, optionsEnabled;

    {
        // Both flags are read once, when the adapter is constructed, so a later preference change
        // only affects adapters created afterwards.
        nsfwEnabled = VideoderUtils.shouldUseHardwareDecoding
                (AppPreferences.getContext(), AppPreferences.getAutoPlayPreviewGif());
        optionsEnabled = AppPreferences.isPreviewGifDuration();
    }

    /**
     * Both ad factories delegate to toAdapterItem, so ad rows are ordinary SearchAdapterItem
     * entries in the same list.
     */
    @Override
    public SearchAdapterItem createAdItem(TypedText typedText) {
        return toAdapterItem(typedText);
    }

    @Override
    public SearchAdapterItem createAdItem(BaseAd baseAd) {
        return toAdapterItem(baseAd);
    }

    /**
     * The ad response is handed to BaseAdAdapter; filter must be non-null before setSections,
     * refreshMediaState or the header's top-tracks source look up a media id.
     */
    public SearchResultsAdapter(AdResponse response, Filter filter){
        super(response);
        this.filter = filter;
    }

    @Override
    public void setSections(List<SectionItem> sectionItems) {
        // Sections are appended in the given order after any existing items; type 0 becomes a
        // media row, 1 an uploader row and 2 a media-list row, while any other type is dropped
        // with no row and no notification.
        for(int i = 0; i < sectionItems.size(); i++){
            SectionItem sectionItem = sectionItems.get(i);
            switch (sectionItem.getType()) {
                case 0:
                    // Selection is looked up by media id at creation time; nsfwEnabled fills two
                    // of the boolean slots and optionsEnabled the last one.
                    items.add(new SearchAdapterItem(new MediaViewModel(sectionItem.getMediaWrapper(),
                            filter.isSelected(sectionItem.getMediaWrapper().getMedia().getMediaId()),
                            nsfwEnabled, nsfwEnabled, optionsEnabled)));
                    // The new item sits at size minus one, e.g. with 10 existing items the insert
                    // is reported at position 10.
                    if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                    break;
                case 1:
                    items.add(new SearchAdapterItem(sectionItem.getUploaderWrapper()));
                    if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                    break;
                case 2:
                    items.add(new SearchAdapterItem(sectionItem.getMediaListWrapper()));
                    if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                    break;
                default:
                    break;
            }
        }
    }

    // type 1 is the search header holding the search state
    @Override
    public SearchState getFilters(){
        // Only the first match counts, and null is returned when no item of type 1 exists yet.
        for(SearchAdapterItem item : items) if(item.getType() == 1)
            return item.getState();
        return null;
    }

    // type 4 is a media item
    @Override
    public void refreshMediaState(){
        SearchAdapterItem item;
        MediaViewModel model;
        boolean currentState, newState;
        // A media row is re-notified only when its stored selection differs from the filter, so
        // unchanged rows cause no redraw; header rows instead refresh their own state, and no
        // notification follows that refresh.
        for(int i = 0; i < items.size(); i++){
            item = items.get(i);
            if(item.getType() == 4) {
                model = item.getMediaViewModel();
                currentState = model.isSelected();
                newState = filter.isSelected(model.getMedia().getMedia().getMediaId());
                if(currentState != newState){
                    model.setSelected(newState);
                    if(feedAdapter != null) feedAdapter.notifyItemChanged(i);
                }
            } else if(item.getType() == 1) item.getState().refresh();
        }
    }

    @Override
    public void addSearchHeader(ArtistInfo artistInfo) {
        // The header state gathers the artist data together with a top-tracks source and an albums
        // source, both built from the same ArtistInfo.
        SearchState state = new SearchState();
        state.setUploader(artistInfo.getArtist());
        state.setQuery(artistInfo.getGenre());
        state.setAlbums(artistInfo.getMix());
        state.setSuggestions(artistInfo.getBannerImageLinks());
        state.setTopTracks(artistInfo.getTopTracksPlaylist());
        // The anonymous source answers isAllowed through this adapter's filter, so the first and
        // later track selections match the result rows.
        state.setPageListener(new AbstractTopTracksSource(artistInfo.getTopTracks()) {
            @Override
            public boolean isAllowed(String s) {
                return filter.isSelected(s);
            }
        });
        state.setFilterListener(new ListAlbumsSource(artistInfo.getAlbums()));
        // Insertion at position 0 shifts every existing item down by one.
        items.add(0, new SearchAdapterItem(state));
        if(feedAdapter != null) feedAdapter.notifyItemInserted(0);
    }

    @Override
    public List<RelatedArtist> getTopTracks() {
        // Returns the items of the first type 6 entry, or null when there is none.
        for(SearchAdapterItem item : items) if(item.getType() == 6)
            return item.getItems();
        return null;
    }

    // removes the first item of type 7
    public void removeLoadingItem(){
        // Stops after the first removal; without the break, the index would skip the element that
        // slid into position i.
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).getType() != 7)
                continue;
            items.remove(i);
            if(feedAdapter != null) feedAdapter.notifyItemRemoved(i);
            break;
        }
    }

    @Override
    public void addItemAtTop(SearchAdapterItem searchAdapterItem) {
        // The loading row is removed even when the argument is null, so a null call only clears
        // the loading row.
        removeLoadingItem();
        if(searchAdapterItem == null)
            return;
        items.add(0, searchAdapterItem);
        if(feedAdapter != null) feedAdapter.notifyItemInserted(0);
    }

    @Override
    public void addEmptyState() {
        // Removing first means repeated calls leave a single empty row at position 0 instead of
        // stacking several.
        removeEmptyState();
        items.add(0, new SearchAdapterItem(new EmptyItem()));
        if(feedAdapter != null) feedAdapter.notifyItemInserted(0);
    }

    // type 8 is the empty state item
    @Override
    public void removeEmptyState() {
        // Same single-removal walk as removeLoadingItem, matching items of type 8.
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).getType() != 8)
                continue;
            items.remove(i);
            if(feedAdapter != null) feedAdapter.notifyItemRemoved(i);
            break;
        }
    }

    /**
     * Wraps typed text directly; createAdItem relies on it.
     */
    public SearchAdapterItem toAdapterItem(TypedText item){
        return new SearchAdapterItem(item);
    }

    public SearchAdapterItem toAdapterItem(BaseAd item){
        return new SearchAdapterItem(item);
    }

    /**
     * Supplies selection by media id; it is called for each media row when the row is created and
     * again on every refreshMediaState.
     */
    public interface Filter{

        boolean isSelected(String mediaId);

    }
}
