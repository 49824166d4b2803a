/*
 * Contract for one language's download link list: its language, its item count and items by
 * position, replacing one item, and attaching or detaching the adapter that is told of changes.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.model.DownloadLinkAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface DownloadLinkAdapterView {
    MediaLanguage getLanguage();

    void setAdapter(@Nullable FeedAdapter adapter);

    void setItem(int i, DownloadLinksSectionViewModel2 viewModel);

    void clearAdapter();

    DownloadLinkAdapterItem getItem(int i);

    int getCount();
}
