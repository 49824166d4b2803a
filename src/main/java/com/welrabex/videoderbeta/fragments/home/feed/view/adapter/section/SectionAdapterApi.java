/*
 * Adds view type count, header count and per-position span size to the shared feed adapter
 * contract.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view.adapter.section;

import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

/**
 * Common methods for all section adapters
 */
public interface SectionAdapterApi extends FeedAdapter {
    int getViewTypeCount();
    int getHeaderCount();
    int getSpanSizeAt(int position);
}
