/*
 * Turns a list of MediaList entries into AlbumsAdapterItem rows once, at construction, and serves
 * them by position. The list is not changed afterwards, so an attached FeedAdapter only needs the
 * full refresh it gets when set.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.albums;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.search.model.AlbumsAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.model.MediaList;

import java.util.ArrayList;
import java.util.List;

public class ListAlbumsSource implements AlbumsSource {

    private List<AlbumsAdapterItem> albums = new ArrayList<>();
    private @Nullable
    FeedAdapter observer;

    public ListAlbumsSource(List<MediaList> albumsList){
        // A null list leaves the source empty, so getCount returns 0.
        if(albumsList == null)
            return;
        for(MediaList mediaList : albumsList)
            albums.add(new AlbumsAdapterItem(mediaList));
    }

    @Override
    public void setObserver(@Nullable FeedAdapter observer) {
        // Passing null detaches the observer; a non-null observer is told that the whole data set
        // changed.
        this.observer = observer;
        if(this.observer != null) this.observer.notifyDataSetChanged();
    }

    @Override
    public AlbumsAdapterItem getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }
}
