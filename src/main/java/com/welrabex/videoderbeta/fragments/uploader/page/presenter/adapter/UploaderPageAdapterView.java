/*
 * Adapter contract for the uploader page. On top of AdAdapter's ad handling, rows are added as a
 * top header and as appended tab items, and refreshMediaStates re-evaluates selection on rows
 * already present.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageArgs;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageAdapterItem;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTabItem;
import minelio.norderia.com.internal.model.Uploader;

import java.util.List;

public interface UploaderPageAdapterView extends AdAdapter<UploaderPageAdapterItem>
{
    void addHeader(UploaderPageArgs args);
    void addTabItems(Uploader uploader, List<ChannelTabItem> tabItems);
    void refreshMediaStates();
}
