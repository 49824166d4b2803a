/*
 * Shows a TopTracksSource in the artist header's horizontal carousel. Each type 1 track becomes a
 * MediaViewHolder, built from item_artist_track with the theme and the media listener given here,
 * and is bound with the track's media view model. ArtistViewHolder sets the source and registers
 * this adapter as its observer.
 */
package com.welrabex.videoderbeta.fragments.search.tracks;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.search.artist.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.toptracks.TopTracksSource;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedAdapter {

    private ThemeSettings themeConfig;
    private TopTracksSource itemList;
    private MediaViewHolder.MediaListener listener;

    public TrackAdapter(ThemeSettings themeConfig, MediaViewHolder.MediaListener listener) {

        this.themeConfig = themeConfig;
        this.listener = listener;

    }

    /**
     * Only replaces the reference; it does not notify RecyclerView itself.
     */
    public void setItemList(TopTracksSource itemList) {
        this.itemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gives a null holder.
        switch (viewType) {
            // track item
            case 1:
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_track, parent, false), themeConfig, listener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                ((MediaViewHolder) holder).bind(itemList.getTrack(position).getMediaViewModel());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the track itself. itemList is only read for positions below
        // getItemCount, which is 0 while no source is set.
        return itemList.getTrack(position).getType();
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.getCount();
    }

    @Override
    public void scrollToPosition(int position) {

    }

    @Override
    public int getVisibleItemCount() {
        return 0;
    }

    @Override
    public View getViewAt(int position) {
        return null;
    }

    @Override
    public int getItemCount2() {
        return 0;
    }

    @Override
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }

}
