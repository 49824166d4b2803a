/*
 * Keeps the playlist list on the large media-detail screen as an ad-aware adapter model. The
 * inherited items list mixes a header, media rows, loading fillers, link sections and ads, and
 * each change notifies feedAdapter when one is attached. UserProvider supplies the current media
 * id and download selection. updateSelectionState and updateCurrentItem re-check media rows (type
 * 3) against it and notify only rows whose flag changed. Ad positions given to the constructor go
 * to the inserter and are read back by getPlaylistPairs.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter;

import android.support.v4.util.Pair;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaDetailPlaylistMediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.PlaceholderViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargePlaylistAdapterItem;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.List;

public class MediaDetailPlaylistPresenter extends BaseAdAdapter<MediaDetailLargePlaylistAdapterItem> implements MediaDetailPlaylistView {

    private UserProvider userProvider;

    /**
     * Read once in the constructor, so preference changes made later do not reach rows added
     * afterwards.
     */
    private boolean subtitlesEnabled,autoPlayEnabled;

    /**
     * Both overloads delegate to createAdItem, which wraps the text or ad in a playlist item.
     */
    public AdItem toAdItem(TypedText model) {
        return createAdItem(model);
    }

    public AdItem toAdItem(BaseAd baseAd) {
        return createAdItem(baseAd);
    }

    public MediaDetailPlaylistPresenter(AdResponse adResponse, List<Pair<MediaDetailLargePlaylistAdapterItem, Integer>> adPositions, UserProvider userProvider) {
        super(adResponse);

        this.userProvider = userProvider;

        subtitlesEnabled = VideoderUtils.shouldUseHardwareDecoding(AppPreferences.getContext(),AppPreferences.getAutoPlayPreviewGif());
        autoPlayEnabled = AppPreferences.isPreviewGifDuration();

        // The inserter keeps these pairs; getPlaylistPairs returns them.
        inserter.setPairs(adPositions);
    }

    @Override
    public void updateSelectionState() {
        // A row is redrawn only when its stored flag differs from isDownloadSelected for its URL,
        // so toggling one download among 20 rows redraws one row.
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargePlaylistAdapterItem item = items.get(i);
            // 3: media item
            if (item.getType() == 3) {
                MediaViewModel vm = item.getPlaylistMedia();
                boolean isSelected = vm.isSelected();
                boolean newSelected = userProvider.isDownloadSelected(vm.getMedia().getMedia().getUrl());
                if (isSelected != newSelected) {
                    vm.setSelected(newSelected);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void updateCurrentItem() {

        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargePlaylistAdapterItem item = items.get(i);
            // 3: media item
            if (item.getType() == 3) {
                MediaDetailPlaylistMediaViewModel vm = item.getPlaylistMedia();
                boolean isMyMedia = vm.isInPlaylist();
                // equals is called on the provider's id here, so getCurrentMediaId must not return
                // null.
                boolean newMyMedia = userProvider.getCurrentMediaId().equals(vm.getMedia().getMedia().getId());
                if (isMyMedia != newMyMedia) {
                    vm.setInPlaylist(newMyMedia);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void setHeader(PlaceholderViewModel data) {
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargePlaylistAdapterItem item = items.get(i);
            // 2: header item
            if (item.getType() == 2) {
                if (i == 0) {
                    items.set(0, new MediaDetailLargePlaylistAdapterItem(data));
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(0);
                    }
                    return;
                }
                // The removal is notified before the insert below, so adapter positions follow
                // each step.
                items.remove(i);
                if (feedAdapter != null) {
                    feedAdapter.notifyItemRemoved(i);
                }
                break;
            }
        }

        items.add(0, new MediaDetailLargePlaylistAdapterItem(data));
        if (feedAdapter != null) {
            feedAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void addMedia(List<MediaWithOptionsWrapper> media) {
        // Each media row is appended and notified at its own new last index. Its selected and
        // current flags are set from the provider at creation.
        for (int i = 0; i < media.size(); i++) {
            MediaWithOptionsWrapper m = media.get(i);
            MediaDetailPlaylistMediaViewModel playlistMediaVM = new MediaDetailPlaylistMediaViewModel(
                    m,
                    userProvider.isDownloadSelected(m.getMedia().getUrl()),
                    subtitlesEnabled,
                    subtitlesEnabled,
                    autoPlayEnabled,
                    m.getMedia().getId().equals(userProvider.getCurrentMediaId())
            );
            items.add(new MediaDetailLargePlaylistAdapterItem(playlistMediaVM));
            if (feedAdapter != null) {
                feedAdapter.notifyItemInserted(items.size() - 1);
            }
        }
    }

    @Override
    public void addSection(LinkItemViewModel data) {
        // Loading fillers are removed first, so the section lands after the media rather than
        // after a spinner.
        removeLoadingItems();
        items.add(new MediaDetailLargePlaylistAdapterItem(data));
        if (feedAdapter != null) {
            feedAdapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void removeLoadingItems() {
        for (int i = 0; i < items.size(); i++) {
            // 998: loading item
            if (items.get(i).getType() == AdItem.TYPE_FILLER) {
                items.remove(i);
                if (feedAdapter != null) {
                    // Spacing is invalidated together with each filler removal notice.
                    feedAdapter.invalidateSpacing();
                    feedAdapter.notifyItemRemoved(i);
                }
            }
        }
    }

    @Override
    public List<Pair<MediaDetailLargePlaylistAdapterItem, Integer>> getPlaylistPairs() {
        return inserter.getPairs();
    }

    /**
     * Gives the current media's id and a selected-download check. Selection passes the media URL to
     * that check, and the current-item flag matches the id against the media id.
     */
    public interface UserProvider {
        String getCurrentMediaId();

        boolean isDownloadSelected(String downloadId);
    }

    /**
     * Wraps an ad as a playlist item; toAdItem(BaseAd) delegates here.
     */
    public MediaDetailLargePlaylistAdapterItem createAdItem(BaseAd ad) {
        return new MediaDetailLargePlaylistAdapterItem(ad);
    }

    public MediaDetailLargePlaylistAdapterItem createAdItem(TypedText item) {
        return new MediaDetailLargePlaylistAdapterItem(item);
    }
}
