/*
 * Builds and binds the rows of a search results list, choosing a view holder by integer view type.
 * The base feed adapter receives the data source, spacer, layout manager and view holder host, and
 * supplies the feedAdLoader used here. This class keeps the eight click listeners it gets at
 * construction and passes each one only to the holder type that uses it. createItemViewHolder and
 * bindItemViewHolder switch on the same view type numbers. A holder built for a type is later cast
 * back to that same class when its item is bound.
 */
package com.welrabex.videoderbeta.fragments.search.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.fragments.search.model.SearchAdapterItem;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.SearchResultsView;
import com.welrabex.videoderbeta.fragments.search.artist.ArtistMediaViewHolder;
import com.welrabex.videoderbeta.fragments.search.artist.ArtistViewHolder;
import com.welrabex.videoderbeta.fragments.search.artist.FilterViewHolder;
import com.welrabex.videoderbeta.fragments.search.artist.MixViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.feed.holder.FeedViewHolder;

/**
 * Declared abstract, so only a subclass can be instantiated, and that subclass must supply
 * whatever members the base class still requires.
 */
public abstract class SearchAdapter extends BaseFeedAdapter<SearchAdapterItem, SearchResultsView, SearchItemSpacer> implements SpacedFeedAdapter {

    /**
     * Each listener is kept for the adapter's lifetime and handed to new holders in
     * createItemViewHolder; binding never reads them.
     */
    private ArtistMediaViewHolder.MediaClickListener artistAlbumListener;
    /**
     * Fully qualified because the imported MediaViewHolder is a different class from the artist
     * package's one.
     */
    private com.welrabex.videoderbeta.fragments.search.artist.MediaViewHolder.MediaListener mediaListener;
    private ArtistViewHolder.ArtistActionListener artistInfoListener;
    private MediaViewHolder.MediaActionListener nonConstraintMediaListener;
    private MediaListViewHolder.ListClickListener mediaListListener;
    private UploaderViewHolder.UploaderClickListener uploaderListener;
    private MixViewHolder.MixItemClickListener relatedArtistsListener;
    private FilterViewHolder.FilterListener filterBarListener;


    public SearchAdapter(
            SearchResultsView dataSource,
            SearchItemSpacer itemSpacer,
            LinearLayoutManager layoutManager,
            ArtistMediaViewHolder.MediaClickListener artistAlbumListener,
            com.welrabex.videoderbeta.fragments.search.artist.MediaViewHolder.MediaListener mediaListener,
            ArtistViewHolder.ArtistActionListener artistInfoListener,
            MediaViewHolder.MediaActionListener nonConstraintMediaListener,
            MediaListViewHolder.ListClickListener mediaListListener,
            UploaderViewHolder.UploaderClickListener uploaderListener,
            MixViewHolder.MixItemClickListener relatedArtistsListener,
            FilterViewHolder.FilterListener filterBarListener,
            FeedViewHolder.FeedViewHolderHost viewHolderHost) {
        // The base adapter gets the data source, spacer, layout manager and host; the listeners
        // stay in this class only.
        super(dataSource, itemSpacer, layoutManager, viewHolderHost);
        this.artistAlbumListener = artistAlbumListener;
        this.mediaListener = mediaListener;
        this.artistInfoListener = artistInfoListener;
        this.nonConstraintMediaListener = nonConstraintMediaListener;
        this.mediaListListener = mediaListListener;
        this.uploaderListener = uploaderListener;
        this.relatedArtistsListener = relatedArtistsListener;
        this.filterBarListener = filterBarListener;
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates with attachToRoot false because RecyclerView attaches the item view
        // itself. The holder types that take feedAdLoader receive the base class's loader.
        switch (viewType) {

            case 1:
                return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_info, parent, false),
                        feedAdLoader, artistAlbumListener, mediaListener, artistInfoListener);

            case 2:
                return new MediaListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_media_list, parent, false),
                        feedAdLoader, mediaListListener);

            case 3:
                return new UploaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_uploader, parent, false),
                        feedAdLoader, uploaderListener);

            case 4:
                return new MediaViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_media_non_constraint, parent, false),
                        feedAdLoader, nonConstraintMediaListener);

            case 6:
                return new MixViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_releated_artists, parent, false),
                        relatedArtistsListener);

            case 7:
                return new FilterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_filter_bar, parent, false),
                        filterBarListener,
                        feedAdLoader);


            // Type 8 shows a fixed message layout in an anonymous holder with nothing to bind,
            // which is why bindItemViewHolder has no case 8.
            case 8:
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_sites_restricted_mode_on_message, parent, false)) {
                };

        }

        // Any view type without a case here, such as 5, gets null.
        return null;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, SearchAdapterItem item, int position, int viewType) {
        // The casts rely on createItemViewHolder having built the matching class for the same view
        // type, so a new type has to be added to both switches. Each case reads a different
        // accessor of the item, so an item must carry the data for its own type.
        switch (viewType) {

            case 1:
                ((ArtistViewHolder) holder).bind(item.getState());
                break;

            case 2:
                ((MediaListViewHolder) holder).bind(item.getMediaListWrapper().getMediaList());
                break;

            case 3:
                ((UploaderViewHolder) holder).bind(item.getUploaderWrapper().getUploader());
                break;

            case 4:
                ((MediaViewHolder) holder).bind(item.getMediaViewModel());
                break;

            case 6:
                ((MixViewHolder) holder).bind(item.getItems());
                break;


            case 7:
                ((FilterViewHolder) holder).bind(item.getFilterGroup());
                break;
        }
    }
}
