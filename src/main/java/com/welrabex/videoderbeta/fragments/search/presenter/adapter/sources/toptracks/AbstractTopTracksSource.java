/*
 * Holds the top-track rows of an artist header, each a MediaViewModel whose selection comes from
 * the subclass's isAllowed, and brings those selections up to date when refreshMediaState is
 * called. Rows are built once in the constructor and never added or removed later, so an observer
 * gets a full refresh on attach and only single-item change notifications afterwards.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.toptracks;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.search.model.TopTracksAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTopTracksSource implements TopTracksSource {

    private List<TopTracksAdapterItem> tracks = new ArrayList<>();
    private @Nullable
    FeedAdapter observer;

    public AbstractTopTracksSource(List<MediaWithOptionsWrapper> items){
        // A null list leaves the source with no tracks.
        if(items == null)
            return;
        for(MediaWithOptionsWrapper wrapper : items)
            tracks.add(new TopTracksAdapterItem(new MediaViewModel(wrapper, isAllowed(wrapper.getMedia().getMediaId()), false, false, false)));
    }

    @Override
    public void setObserver(@Nullable FeedAdapter observer) {
        this.observer = observer;
        if(this.observer != null) this.observer.notifyDataSetChanged();
    }

    @Override
    public TopTracksAdapterItem getTrack(int position) {
        return tracks.get(position);
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    // type 1 is a track item
    @Override
    public void refreshMediaState() {
        TopTracksAdapterItem item;
        MediaViewModel model;
        boolean currentState, newState;
        // Only items of type 1 are compared; a change flips the stored selection and notifies the
        // observer at that index, e.g. a track at index 2 that became allowed gets
        // notifyItemChanged(2).
        for(int i = 0; i < tracks.size(); i++){
            item = tracks.get(i);
            if(item.getType() == 1) {
                model = item.getMediaViewModel();
                currentState = model.isSelected();
                newState = isAllowed(model.getMedia().getMedia().getMediaId());
                if(currentState != newState){
                    model.setSelected(newState);
                    if(observer != null) observer.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Decides by media id whether a track is shown as selected; it is called for each track at
     * construction and again on each refresh.
     */
    public abstract boolean isAllowed(String mediaId);
}
