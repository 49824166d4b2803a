package com.welrabex.videoderbeta.fragments.playlist.presenter;

import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.playlist.model.MediaListAdapterItem;
import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenter;
import com.welrabex.videoderbeta.fragments.playlist.view.PlaylistView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

/**
 * The type arguments tie it to MediaListAdapterItem rows and a PlaylistView backed by
 * SpacedFeedAdapter.
 */
public interface MediaListPresenter extends FeedAdHandler<MediaListAdapterItem, FeedAdView, PlaylistPresenter> {
    void bindItemView(int position, View view);

    void setItemSelected(int position, boolean selected);

    void refresh();

    void onBackPressed();

    void retry();

    void clearSelection();

    void resume();

    void pause();

    void unbindItemView(int position, View view);

    void removeItem(int position);

    void clearItems();

    void selectItem(int position);

    void showItem(int position);

    void openItem(int position);

    boolean canSelect(int position);

    void showProgress();

    void hideProgress();

    void showEmpty();

    void hideEmpty();

    /**
     * PlaylistFragment.getTitle returns this value unchanged.
     */
    String getTitle();

    void showError();

    void dismissError();
}
