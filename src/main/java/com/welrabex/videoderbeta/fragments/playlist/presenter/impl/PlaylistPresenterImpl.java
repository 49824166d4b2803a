/*
 * Keeps the playlist screen's row list in place. The list mixes playlist header rows, media rows
 * and ad rows from the ad-aware base adapter. Each change to items is followed by the matching
 * insert, change or remove notification on feedAdapter when one is attached, so the view stays in
 * step without a full refresh. Selection state comes from the SelectionChecker given at
 * construction. It is looked up by a media's web id both when rows are added and when
 * refreshSelection runs.
 */
package com.welrabex.videoderbeta.fragments.playlist.presenter.impl;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.playlist.model.MediaListAdapterItem;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.AppUtils;

import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.Iterator;
import java.util.List;

public class PlaylistPresenterImpl extends BaseAdAdapter<MediaListAdapterItem> implements PlaylistPresenter
{
    private boolean hideWatched;
    private boolean showThumbnails;
    private SelectionChecker selectionChecker;

    public PlaylistPresenterImpl(AdResponse adResponse, SelectionChecker selectionChecker)
    {
        super(adResponse);
        this.selectionChecker = selectionChecker;
        hideWatched = AppUtils.shouldUseHardwareDecoding(AppPreferences.getHardwareDecodingPreference(),
                AppPreferences.getHardwareDecodingDefault());
        showThumbnails = AppPreferences.shouldShowThumbnails();
    }

    @Override
    public MediaListAdapterItem createAdItem(TypedText typedText)
    {
        return createItem(typedText);
    }

    @Override
    public MediaListAdapterItem createAdItem(BaseAd baseAd)
    {
        return createItem(baseAd);
    }

    @Override
    public void refreshSelection()
    {
        // Only rows whose selected flag differs from what the checker now reports are updated and
        // get a change notification, so unaffected rows are not rebound.
        for (int i = 0; i < items.size(); i++)
        {
            MediaListAdapterItem item = items.get(i);
            // type 2: media item
            if (item.getType() == 2)
            {
                MediaViewModel model = item.getMediaViewModel();
                boolean old = model.isSelected();
                boolean newSelected = selectionChecker.isSelected(model.getMedia().getMedia().getWebId());
                if (old != newSelected)
                {
                    model.setSelected(newSelected);
                    if (feedAdapter != null)
                    {
                        feedAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void addMedia(List<MediaWithOptionsWrapper> mediaWithOptionsWrapperList)
    {
        // Appends in list order and sends one insertion notice per row at the index that is last
        // at that moment; an empty list changes nothing.
        for (int i = 0; i < mediaWithOptionsWrapperList.size(); i++)
        {
            MediaWithOptionsWrapper wrapper = mediaWithOptionsWrapperList.get(i);
            items.add(new MediaListAdapterItem(new MediaViewModel(wrapper,
                    selectionChecker.isSelected(wrapper.getMedia().getWebId()), hideWatched,
                    hideWatched, showThumbnails)));
            if (feedAdapter != null)
            {
                feedAdapter.notifyItemInserted(items.size() - 1);
            }
        }
    }

    @Override
    public void setPlaylist(MediaList mediaList)
    {
        // Leaves one new header at index 0. A header already at 0 is replaced in place and the
        // method returns. The first header found further down is removed first, then a new one is
        // inserted at 0. For example [media, header, media] becomes [header, media, media], with
        // one removal at 1 and one insertion at 0. A list with no header just gets one inserted at
        // 0.
        for (int i = 0; i < items.size(); i++)
        {
            // type 1: playlist header item
            if (items.get(i).getType() == 1)
            {
                if (i == 0)
                {
                    items.set(0, new MediaListAdapterItem(mediaList));
                    if (feedAdapter != null)
                    {
                        feedAdapter.notifyItemChanged(0);
                    }
                    return;
                }
                else
                {
                    items.remove(i);
                    if (feedAdapter != null)
                    {
                        feedAdapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }

        items.add(0, new MediaListAdapterItem(mediaList));
        if (feedAdapter != null)
        {
            feedAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void removeMedia(String itemWebId)
    {
        // Removes every media row with the given web id, not just the first, and goes through the
        // iterator so the list can shrink during the loop.
        for (Iterator<MediaListAdapterItem> itemIterator = items.iterator(); itemIterator.hasNext(); )
        {
            MediaListAdapterItem item = itemIterator.next();
            if (item.getType() == 2
                    && item.getMediaViewModel().getMedia().getMedia().getWebId().equals(itemWebId))
            {
                // The index is read before the row is removed, which is the position
                // notifyItemRemoved expects.
                int position = items.indexOf(item);
                itemIterator.remove();
                if (feedAdapter != null)
                {
                    feedAdapter.notifyItemRemoved(position);
                }
            }
        }
    }

    public MediaListAdapterItem createItem(BaseAd baseAd)
    {
        return new MediaListAdapterItem(baseAd);
    }

    public MediaListAdapterItem createItem(TypedText typedText)
    {
        return new MediaListAdapterItem(typedText);
    }

    /**
     * Answers whether the media with the given web id is selected; asked for each new row and for
     * each media row on refresh.
     */
    public interface SelectionChecker
    {
        boolean isSelected(String id);
    }
}
