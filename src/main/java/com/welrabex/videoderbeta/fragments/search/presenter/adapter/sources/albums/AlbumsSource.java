/*
 * Declares indexed access to album rows plus an optional FeedAdapter observer; ListAlbumsSource
 * backs it with a list built once from MediaList entries.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.albums;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.search.model.AlbumsAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

/**
 * Source for {@link AlbumsAdapterItem}
 */
public interface AlbumsSource {

    void setObserver(@Nullable FeedAdapter observer);

    AlbumsAdapterItem getAlbum(int position);

    int getCount();
}
