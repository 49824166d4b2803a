/*
 * Declares indexed access to top-track rows, an optional FeedAdapter observer, and
 * refreshMediaState to re-evaluate track selection; AbstractTopTracksSource implements it over a
 * fixed list.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.toptracks;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.search.model.TopTracksAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface TopTracksSource {

    void setObserver(@Nullable FeedAdapter observer);

    TopTracksAdapterItem getTrack(int position);

    int getCount();

    void refreshMediaState();

}
