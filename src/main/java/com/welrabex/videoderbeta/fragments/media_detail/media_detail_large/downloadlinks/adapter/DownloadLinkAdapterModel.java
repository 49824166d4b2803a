/*
 * Holds the download links for one media language as adapter items and tells an optional attached
 * FeedAdapter when they change. The constructor turns each incoming link view model into a
 * DownloadLinkAdapterItem. setAdapter attaches the adapter and refreshes it in full, and setItem
 * swaps one entry and notifies only that position. clearAdapter detaches it, so later setItem
 * calls change data without notifying.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.model.DownloadLinkAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadLinkAdapterModel implements DownloadLinkAdapterView {

    private MediaLanguage language;
    /**
     * Starts empty, so a null list passed to the constructor gives a count of 0 rather than
     * failing.
     */
    private List<DownloadLinkAdapterItem> items = new ArrayList<>();

    @Nullable
    private FeedAdapter adapter;

    public DownloadLinkAdapterModel(List<DownloadLinksSectionViewModel2> items, MediaLanguage language) {
        this.language = language;
        if (items != null) {
            for (DownloadLinksSectionViewModel2 item : items) {
                this.items.add(new DownloadLinkAdapterItem(item));
            }
        }
    }

    @Override
    public MediaLanguage getLanguage() {
        return language;
    }

    @Override
    public void setAdapter(@Nullable FeedAdapter mAdapter) {
        // A non-null adapter gets a full refresh, since it may be showing nothing yet; null only
        // detaches.
        adapter = mAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItem(int index, DownloadLinksSectionViewModel2 item) {
        // Only indices inside the list are applied, and others are dropped silently; with 3 items,
        // index 3 fails 3 <= 2 and nothing changes.
        if (index <= items.size() - 1) {
            items.set(index, new DownloadLinkAdapterItem(item));
            if (adapter != null) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void clearAdapter() {
        adapter = null;
    }

    @Override
    public DownloadLinkAdapterItem getItem(int position) {
        // No bounds check here, so a position outside the list throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
