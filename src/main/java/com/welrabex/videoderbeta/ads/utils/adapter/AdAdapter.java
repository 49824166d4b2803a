/*
 * Contract for a list of feed rows that mixes ad and filler items with content: it reads, inserts,
 * replaces and removes rows, hands ads to a position tracker through selectPosition, saves and
 * reinserts ads through rebuildAds and insertAds, and pushes changes to an attached
 * SpacedFeedAdapter.
 */
package com.welrabex.videoderbeta.ads.utils.adapter;

import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface AdAdapter<T extends AdItem> {

    int getItemCount();
    int indexOf(T item);
    int selectPosition(BaseAd ad, int position);
    AdItem createAdItem(TypedText text);
    AdItem createAdItem(BaseAd ad);
    void insertItem(int index, T item);
    void setFeedAdapter(SpacedFeedAdapter feedAdapter);
    void clearItems(boolean keep);
    void setItem(int position, T item);
    T getItem(int position);
    void addLoadingItem();
    void removeItem(int index);
    void removeLoadingItems();
    void removeItemsOfType(int type);
    T findItemByType(int type);
    void detach();
    void rebuildAds();
    boolean isBeforeFirstAd(int modelId);
    int getPosition();
    boolean hasItemOfType(int type);
    void insertAds();
    void removeAds();

}
