/*
 * Keeps the ordered list of feed rows, ad items and filler rows, and mirrors its edits to the
 * attached SpacedFeedAdapter through notify calls when one is set. An AdPositionTracker and an
 * AdInserter built on that same tracker pick ad positions and reinsert saved ads, calling back
 * through bindAd, canPlaceAt, notifyInserted and the scroll and view queries. Without a feed
 * adapter, list edits still happen but nothing is notified, and view queries return -99 or null.
 */
package com.welrabex.videoderbeta.ads.utils.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.ads.utils.AdInserter;
import com.welrabex.videoderbeta.ads.utils.AdPositionTracker;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdAdapter<T extends AdItem>

        implements AdAdapter<T>,
        AdInserter.InsertionCallback, AdPositionTracker.PositionHost {

    /**
     * Null until setFeedAdapter and again after detach; each notify call is guarded on it.
     */
    protected @Nullable SpacedFeedAdapter feedAdapter;
    /**
     * Rows in display order; positions exchanged with the feed adapter index into this list.
     */
    protected List<T> items;
    protected AdPositionTracker tracker;
    protected AdInserter<T> inserter;

    /**
     * Called with one of this adapter's items; returns its ad only when it is an ad item,
     * otherwise null.
     */
    @Nullable @Override public BaseAd findAd(Object object) {
        return getAdOf((T)object);
    }

    /**
     * The inserter is built on the same tracker, so the positions it uses match those of
     * selectPosition and getPosition.
     */
    public BaseAdAdapter(AdResponse response) {
        items = new ArrayList<>();
        tracker = new AdPositionTracker(response, this);
        inserter = new AdInserter<>(tracker, this);
    }

    @Override
    public int getItemCount() {
        return items == null? 0: items.size();
    }

    @Override
    public void bindAd(int position, BaseAd ad) {
        items.add(position, (T) createAdItem(ad));
    }

    /**
     * A row can take an ad only while it holds a filler; row must be a valid index or get throws.
     */
    @Override public boolean canPlaceAt(int row) {
        return items.get(row).getType() == AdItem.TYPE_FILLER;
    }

    @Override
    public SpacedFeedAdapter getAdapter() {
        return feedAdapter;
    }

    @Override
    public void scrollTo(int position) {
        if (feedAdapter != null)
            feedAdapter.scrollToPosition(position);
    }

    @Override
    public int getFirstVisiblePosition() {
        // -99 marks that no feed adapter is attached.
        return feedAdapter == null? -99:feedAdapter.getFirstVisiblePosition();
    }

    @Override
    public int getScrollOffset() {
        // Reports the feed adapter's visible item count, or -99 without one.
        return feedAdapter == null? -99:feedAdapter.getVisibleItemCount();
    }

    @Override
    public int getLastVisiblePosition() {
        return feedAdapter == null? -99:feedAdapter.getLastVisiblePosition();
    }

    @Override
    public View getChildAt(int position) {
        return feedAdapter == null? null:feedAdapter.getViewAt(position);
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < items.size()? items.get(position): null;
    }

    @Override
    public void addLoadingItem() {
        // Clearing fillers first leaves a single loading row, at the end of the list.
        removeLoadingItems();
        items.add((T) createAdItem(new TypedText()));
        if (feedAdapter != null)
            feedAdapter.notifyItemInserted(items.size() - 1);
    }

    @Override
    public void removeLoadingItems() {
        // Removes every filler, not only the last; i steps back after each removal so the row that
        // slides into i is checked too, e.g. fillers at 2 and 3 both go.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == AdItem.TYPE_FILLER) {
                items.remove(i);
                if (feedAdapter != null) {
                    feedAdapter.invalidateSpacing();
                    feedAdapter.notifyItemRemoved(i);
                }
                i--;
            }
        }
    }

    @Override
    public void removeItem(int index) {
        items.remove(index);
        if (feedAdapter != null)
            feedAdapter.notifyItemRemoved(index);
    }

    @Override
    public void setFeedAdapter(SpacedFeedAdapter feedAdapter) {
        this.feedAdapter = feedAdapter;
        if (this.feedAdapter != null) {
            // Spacing is invalidated and the whole list redrawn, since a newly attached adapter
            // has seen none of the current items.
            this.feedAdapter.invalidateSpacing();
            this.feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void detach() {
        // The feed adapter is dropped first so no notifications go out; ad items have their ads
        // destroyed and every item is released, but the list itself is left as is.
        this.feedAdapter = null;
        if (items != null) {
            for (T item: items) {
                if (item.getType() == AdItem.TYPE_AD && item.getAd() != null) {
                    item.getAd().destroy();
                }
                item.release();
            }
        }
    }

    @Override
    public void insertItem(int index, T item) {
        items.add(index, item);
        if (feedAdapter != null)
            feedAdapter.notifyItemInserted(index);
    }

    @Override
    public void setItem(int position, T item) {
        items.set(position, item);
        if (feedAdapter != null)
            feedAdapter.notifyItemChanged(position);
    }

    @Override
    public void clearItems(boolean saveAds) {
        // With saveAds the inserter records the current items before the list is emptied, so a
        // later insertAds can put those ads back; otherwise the tracker position is reset to -1.
        if (saveAds) {
            inserter.buildFrom(items);
        } else {
            tracker.setPosition(-1);
        }
        items.clear();
        if (feedAdapter != null)
            feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void rebuildAds() {
        // Same snapshot as clearItems(true), but the list is kept.
        inserter.buildFrom(items);
    }

    @Override
    public T findItemByType(int type) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getType() == type)
                return items.get(i);

        return null;
    }

    @Override
    public int selectPosition(BaseAd ad, int delay) {
        // The second argument reaches the tracker as its delay; FeedAdBinder passes the slot here.
        return tracker.selectPosition(ad, delay);
    }

    @Override
    public int getPosition() {
        return tracker.getPosition();
    }

    @Override
    public void insertAds() {
        // Puts the ads recorded by buildFrom back into the list.
        inserter.insertInto(items);
    }

    @Override
    public boolean isBeforeFirstAd(int modelId) {
        // Ids outside 1..size count as before the first ad. Otherwise the first ad row is found
        // and compared: with an ad at index 2 in a 5-row list, ids 1 and 2 give true and 3 gives
        // false; with no ad row firstAd stays -1, so every in-range id gives false.
        if (modelId <= 0
                || modelId > items.size())
            return true;
        int firstAd = -1;
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getType() == AdItem.TYPE_AD) {
                firstAd = i;
                break;
            }
        return modelId <= firstAd;
    }

    @Nullable public BaseAd getAdOf(T item) {
        if (item.getType() == AdItem.TYPE_AD)
            return item.getAd();
        return null;
    }

    @Override public void notifyInserted(int position) {
        if (feedAdapter != null)
            feedAdapter.notifyItemInserted(position);
    }

    @Override
    public void removeItemsOfType(int type) {
        java.util.Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            AdItem item = iterator.next();
            if (item.getType() == type) {
                // The index is looked up before iterator.remove so the notification carries the
                // row's position at that moment; removing through the iterator avoids a
                // ConcurrentModificationException.
                int index = items.indexOf(item);
                iterator.remove();
                if (feedAdapter != null)
                    feedAdapter.notifyItemRemoved(index);
            }
        }
    }

    @Override
    public int indexOf(T item1) {
        // Compares with equals, so the first equal item wins; -1 when absent or the list is empty.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).equals(item1))
                    return i;
        }
        return -1;
    }

    @Override
    public boolean hasItemOfType(int type) {
        return findItemByType(type) != null;
    }

    @Override
    public void removeAds() {
        // Each ad row is removed and notified as in removeItemsOfType, and its ad is then released
        // rather than destroyed as in detach.
        java.util.Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (item.getType() == AdItem.TYPE_AD) {
                int index = items.indexOf(item);
                iterator.remove();
                if (feedAdapter != null)
                    feedAdapter.notifyItemRemoved(index);
                item.getAd().release();
            }
        }
    }

}
