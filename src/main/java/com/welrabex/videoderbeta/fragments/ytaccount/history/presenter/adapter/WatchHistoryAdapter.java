/*
 * Keeps the watch-history list that a feed adapter shows: video rows (type 1), a continue row
 * (type 2), and text or ad rows built through the ad base class. Every edit changes the shared
 * items list first. Then, only if feedAdapter is set, it sends the matching single-row
 * notification with the row's index, so the view updates one row instead of redrawing. Watched
 * state comes from the WatchedChecker given at construction. It is asked by media id both when
 * videos are added and when refreshWatchedStates re-checks them.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.Iterator;
import java.util.List;

public class WatchHistoryAdapter extends BaseAdAdapter<WatchHistoryAdapterItem> implements WatchHistoryView {
    /**
     * Answers by media id whether a video is watched; it is asked once per added video and again
     * for every video row on each refresh.
     */
    private WatchedChecker watchedChecker;
    private boolean showThumbnails;
    private boolean showChannelNames;

    @Override
    public WatchHistoryAdapterItem createAdItem(TypedText text) {
        return createItem(text);
    }

    @Override
    public WatchHistoryAdapterItem createAdItem(BaseAd baseAd) {
        return createItem(baseAd);
    }

    public WatchHistoryAdapter(AdResponse response, WatchedChecker checker) {
        super(response);
        watchedChecker = checker;
        // Both display flags are read once here, so later preference changes do not reach rows
        // this adapter creates.
        showThumbnails = VideoderUtils.isEnabledForNetwork(AppPreferences.getContext(), AppPreferences.getAutoPlayPreviewGif());
        showChannelNames = AppPreferences.isPreviewGifDuration();
    }

    @Override
    public void refreshWatchedStates() {
        // The watched flag lives in the media model's selected state; only rows whose state flips
        // are notified, so a refresh with no changes redraws nothing.
        for (int i = 0; i < items.size(); i++) {
            final WatchHistoryAdapterItem item = items.get(i);
            if (item.getType() == 1) {
                final MediaViewModel media = item.getVideo();
                final boolean prev = media.isSelected();
                final boolean selected = watchedChecker.isWatched(media.getMedia().getMedia().getId());
                if (prev != selected) {
                    media.setSelected(selected);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void addVideos(final List<MediaWithOptionsWrapper> videos) {
        for (int i = 0; i < videos.size(); i++) {
            MediaWithOptionsWrapper videoModel = videos.get(i);
            final MediaViewModel media = new MediaViewModel(videoModel, watchedChecker.isWatched(videoModel.getMedia().getId()), showThumbnails, showThumbnails, showChannelNames);
            items.add(new WatchHistoryAdapterItem(media));
            if (feedAdapter != null) {
                // The row was just appended, so its position is size minus one; with three rows
                // already present, the first new video is announced at index 3.
                feedAdapter.notifyItemInserted(items.size() - 1);
            }
        }
    }

    @Override
    public WatchHistoryAdapterItem findContinueItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 2) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public void setContinueItem(final WatchHistoryAdapterItem item) {
        // Only the first continue row found matters. At index 0 it is swapped in place and
        // reported as changed. Anywhere else it is removed, and the new item falls through to be
        // inserted at the top. With none found, the item is simply inserted at 0.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 2) {
                if (i == 0) {
                    items.set(i, item);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(i);
                    }
                    return;
                } else {
                    items.remove(i);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        items.add(0, item);
        if (feedAdapter != null) {
            feedAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void removeVideo(String url) {
        for (Iterator<WatchHistoryAdapterItem> iterator = items.iterator(); iterator.hasNext(); ) {
            WatchHistoryAdapterItem item = iterator.next();
            if (item.getType() == 1 && item.getVideo().getMedia().getMedia().getId().equals(url)) {
                // The index is taken before iterator.remove so the notification names the position
                // the row had; every video whose id equals the argument is removed, not just the
                // first.
                final int index = items.indexOf(item);
                iterator.remove();
                if (feedAdapter != null) {
                    feedAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    public interface WatchedChecker {
        boolean isWatched(String url);
    }

    public WatchHistoryAdapterItem createItem(BaseAd ad) {
        return new WatchHistoryAdapterItem(ad);
    }

    public WatchHistoryAdapterItem createItem(TypedText text) {
        return new WatchHistoryAdapterItem(text);
    }
}
