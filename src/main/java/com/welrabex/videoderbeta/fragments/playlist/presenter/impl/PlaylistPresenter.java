/*
 * Declares what a playlist presenter offers on top of its ad-aware item list: setting the header
 * playlist, adding or removing media by web id, and refreshing selection marks.
 */
package com.welrabex.videoderbeta.fragments.playlist.presenter.impl;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.fragments.playlist.model.MediaListAdapterItem;

import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.List;

public interface PlaylistPresenter extends AdAdapter<MediaListAdapterItem>
{
        void setPlaylist(MediaList playlist);

        void removeMedia(String itemWebId);

        void addMedia(List<MediaWithOptionsWrapper> mediaWithOptionsWrapperList);

        void refreshSelection();
}
