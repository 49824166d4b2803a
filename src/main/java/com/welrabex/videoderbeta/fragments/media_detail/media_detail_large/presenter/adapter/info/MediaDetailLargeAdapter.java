/*
 * Keeps the ordered row list for the large media-detail info list, edits it in place, and tells
 * the attached SpacedFeedAdapter about each change. Rows are MediaDetailLargeAdapterItem values
 * told apart by an int type (1, 3, 4, 5, 6, 998, 999), and each setter finds its slot by scanning
 * for those types. A setter replaces a matching row, otherwise inserts after an anchor row, and
 * some fall back to appending. The OptionKeyProvider given at construction supplies the
 * placeholder text and the per-media selection state. recyclerAdapter is set by setFeedAdapter and
 * cleared by detach, and every notify is guarded by a null check, so the rows can change while
 * detached without notifications.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info;

import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.ToggleViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargeAdapterItem;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.List;

public class MediaDetailLargeAdapter
        extends BaseAdAdapter<MediaDetailLargeAdapterItem> implements MediaDetailLargeInfoView {

    /**
     * The feed adapter last attached through setFeedAdapter; null while detached.
     */
    private SpacedFeedAdapter recyclerAdapter;

    /**
     * Kept locally because every row edit below sends its notify through this reference.
     */
    @Override
    public void setFeedAdapter(SpacedFeedAdapter feedAdapter) {
        this.recyclerAdapter = feedAdapter;
        super.setFeedAdapter(feedAdapter);
    }

    @Override
    public void detach() {
        // Cleared first, so edits made after detach change only the list and send no
        // notifications.
        this.recyclerAdapter = null;
        super.detach();
    }

    /**
     * messageType and loadingType are the two TypedText kinds this class matches on: the message
     * placeholder row and the trailing loading row.
     */
    public static int messageType = 1;

    public static int loadingType = 2;

    /**
     * Compared with an option item's position to find the primary option row (type 5).
     */
    public static int primaryLinkType = 1;

    public static int secondaryLinkType = 2;

    /**
     * Supplies the placeholder text and per-media selection; set once in the constructor.
     */
    private OptionKeyProvider view;

    /**
     * Holds the result of shouldUseHardwareDecoding on the hardware-decoding preference and is
     * passed into each MediaViewModel.
     */
    private boolean autoPlay;

    private boolean defaultSubtitles;

    /**
     * Both overloads delegate to createAdItem, whose MediaDetailLargeAdapterItem is returned as an
     * AdItem.
     */
    public AdItem toAdItem(TypedText item) {
        return createAdItem(item);
    }

    public AdItem toAdItem(BaseAd ad) {
        return createAdItem(ad);
    }

    public MediaDetailLargeAdapter(AdResponse response,
            OptionKeyProvider view) {
        super(response);
        this.view = view;
        // The preferences are read only here, so a later settings change affects only a newly
        // built adapter.
        autoPlay = VideoderUtils
                .shouldUseHardwareDecoding(AppPreferences.getHardwareDecodingSetting(),
                        AppPreferences.getHardwareDecodingDefault());
        defaultSubtitles = AppPreferences.isDefaultSubtitlesEnabled();
    }

    /**
     * Recomputes the selected flag of every media row (type 6) from view.isDownloadSelected. Only rows
     * whose flag actually changed are notified, which avoids needless rebinds.
     */
    @Override
    public void updateSelectionState() {
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 6) {
                MediaViewModel model = item.getMediaViewModel();
                boolean oldSelected = model.isSelected();
                boolean selected =
                        view.isDownloadSelected(model.getMedia().getMedia().getMediaId());
                if (oldSelected != selected) {
                    model.setSelected(selected);
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void addLoadingItem() {
        if (items.size() > 0) {
            MediaDetailLargeAdapterItem item = items.get(items.size() - 1);
            if (item.getType() == 998 && item.getTypedText().getType() == loadingType) {
                return;
            }
        }
        removeLoadingItems();
        items.add(new MediaDetailLargeAdapterItem(new TypedText(loadingType)));
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void removeLoadingItems() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 998 && items.get(i).getTypedText().getType() == loadingType) {
                items.remove(i);
                if (recyclerAdapter != null) {
                    recyclerAdapter.invalidateSpacing();
                    recyclerAdapter.notifyItemRemoved(i);
                }
            }
        }
    }

    @Override
    public void removeLoadingItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 998 && items.get(i).getTypedText().getType() == messageType) {
                items.remove(i);
                if (recyclerAdapter != null) {
                    recyclerAdapter.invalidateSpacing();
                    recyclerAdapter.notifyItemRemoved(i);
                }
            }
        }
    }

    @Override
    public void showLoadingItem() {
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 998 && item.getTypedText().getType() == messageType) {
                return;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 5 && item.getOptionItem().getPosition() == primaryLinkType) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(
                        new TypedText(view.getPlaceholderText(), messageType));
                items.set(i, mediaDetailAdapterItem);

                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemChanged(i);
                }
                return;
            }
        }
        // Scanning backwards finds the last anchor row, so the placeholder goes below all of them;
        // for [1, 999, 6] it is inserted at index 2.
        for (int i = items.size() - 1; i >= 0; i--) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 1 || item.getType() == 999) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(
                        new TypedText(view.getPlaceholderText(), messageType));
                items.add(i + 1, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemInserted(i + 1);
                }
                break;
            }
        }
    }

    @Override
    public void setMessageItem(LinkItemViewModel videoSection) {
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 5 && item.getOptionItem().getPosition() == primaryLinkType) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(videoSection);
                items.set(i, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemChanged(i);
                }
                return;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 998 && item.getTypedText().getType() == messageType) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(videoSection);
                items.set(i, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemChanged(i);
                }
                return;
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 1 || item.getType() == 999) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(videoSection);
                items.add(i + 1, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemInserted(i + 1);
                }
                return;
            }
        }
        MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(videoSection);
        items.add(mediaDetailAdapterItem);
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void removeMessageItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 5 && items.get(i).getOptionItem().getPosition() == primaryLinkType) {
                items.remove(i);
                if (recyclerAdapter != null) {
                    recyclerAdapter.invalidateSpacing();
                    recyclerAdapter.notifyItemRemoved(i);
                }
            }
        }
    }

    @Override
    public void setMediaItem(MediaItemViewModel linkSection) {
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargeAdapterItem item = items.get(i);
            if (item.getType() == 1) {
                linkSection.setHidden(item.getMediaItem().isHidden());
                MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(linkSection);
                items.set(i, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemChanged(i);
                }
                return;
            }
        }
        MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(linkSection);
        items.add(0, mediaDetailAdapterItem);
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void setDownloadLinks(List<DownloadLinksSectionViewModel> models) {
        // A null or empty list leaves all rows untouched, including old link sections. Otherwise
        // the placeholders and every type-3 row are cleared before the new sections go in.
        if (!VideoderUtils.isNullOrEmpty(models)) {
            removeMessageItem();
            removeLoadingItem();
            removeItemsOfType(3);

            // Models are walked last to first and each goes right after the same anchor, so they
            // end in list order. With the anchor at 0 and [A, B, C], C goes to 1, then B to 1,
            // then A to 1, giving A, B, C. This holds while the new rows are not themselves type 1
            // or 999. With no anchor at all, a model is not added.
            for (int j = models.size() - 1; j >= 0; j--) {
                DownloadLinksSectionViewModel model = models.get(j);

                //replace the placeholder item if there is one
                for (int i = items.size() - 1; i >= 0; i--) {
                    MediaDetailLargeAdapterItem item = items.get(i);
                    // && binds tighter than ||, so this matches either a message TypedText or a
                    // primary option row.
                    if (item.getType() == 998 && item.getTypedText().getType() == messageType
                            || item.getType() == 5 && item.getOptionItem().getPosition() == primaryLinkType) {
                        MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(model);
                        items.set(i, mediaDetailAdapterItem);
                        if (recyclerAdapter != null) {
                            recyclerAdapter.notifyItemChanged(i);
                        }
                        break;
                    } else if (item.getType() == 1 || item.getType() == 999) {
                        //fallback
                        MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(model);
                        items.add(i + 1, mediaDetailAdapterItem);
                        if (recyclerAdapter != null) {
                            recyclerAdapter.notifyItemInserted(i + 1);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setOptionOf(int section, int position, int index,
            DownloadLinksSectionViewModel2 option) {
        for (int i = 0; i < items.size(); i++) {
            MediaDetailLargeAdapterItem item = items.get(i);

            if (item != null) {
                if (item.getType() == 3) {
                    if (item.getLinksSection().getPosition() == section) {
                        DownloadLinkAdapterView downloadLinkAdapterView =
                                item.getLinksSection().getLinkAt(position);
                        if (downloadLinkAdapterView != null) {
                            downloadLinkAdapterView.setItem(index, option);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setAutoPlayToggle(ToggleViewModel item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 4) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem =
                        new MediaDetailLargeAdapterItem(item);
                items.set(i, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemChanged(i);
                }
                return;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 6) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem =
                        new MediaDetailLargeAdapterItem(item);
                items.add(i, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemInserted(i);
                }
                return;
            }
        }

        for (int i = items.size() - 1; i >= 0; i--) {
            MediaDetailLargeAdapterItem item2 = items.get(i);
            // By precedence this reads: type 3, 999 or 1, or a message TypedText, or a primary
            // option row.
            if (item2.getType() == 3 || item2.getType() == 999 || item2.getType() == 1 || item2.getType() == 998 &&
                    item2.getTypedText().getType() == messageType
                    || item2.getType() == 5 && item2.getOptionItem().getPosition() == primaryLinkType) {
                MediaDetailLargeAdapterItem mediaDetailAdapterItem =
                        new MediaDetailLargeAdapterItem(item);
                items.add(i + 1, mediaDetailAdapterItem);
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyItemInserted(i + 1);
                }
                return;
            }
        }

        MediaDetailLargeAdapterItem mediaDetailAdapterItem = new MediaDetailLargeAdapterItem(item);
        items.add(mediaDetailAdapterItem);
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Rows are appended with one notify each, and mediaItems must be non-null. The selected flag
     * is set from isDownloadSelected at insert time. updateSelectionState refreshes it later.
     */
    @Override
    public void addMedia(List<MediaWithOptionsWrapper> mediaItems) {
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaWithOptionsWrapper wrapper = mediaItems.get(i);
            // autoPlay fills two of the model's flags and defaultSubtitles a third, and all of
            // them are fixed at construction.
            items.add(new MediaDetailLargeAdapterItem(new MediaViewModel(wrapper,
                    view.isDownloadSelected(wrapper.getMedia().getMediaId()), autoPlay, autoPlay,
                    defaultSubtitles)));
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyItemInserted(items.size() - 1);
            }
        }
    }

    @Override
    public MediaSubtitleOptionViewModel getSubtitleOptions() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 3) {
                if (items.get(i).getLinksSection().getSubtitleOptions() != null) {
                    return items.get(i).getLinksSection().getSubtitleOptions();
                }
            }
        }
        return null;
    }

    @Override
    public void setSubtitleOptions(MediaSubtitleOptionViewModel option) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 3) {
                if (items.get(i).getLinksSection().getSubtitleOptions() != null) {
                    items.get(i).getLinksSection().setSubtitleOptions(option);
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int getPositionOf(int section) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 3) {
                if (items.get(i).getLinksSection().getPosition() == section) {
                    // The section key is stored as its position; the answer is its chosen language.
                    return items.get(i).getLinksSection().getSelectedIndex();
                }
            }
        }
        return -1;
    }

    /**
     * The two overloads wrap an ad or a loading-state TypedText as rows of this adapter's item
     * type.
     */
    public MediaDetailLargeAdapterItem createAdItem(BaseAd ad) {
        return new MediaDetailLargeAdapterItem(ad);
    }

    public MediaDetailLargeAdapterItem createAdItem(TypedText loadingState) {
        return new MediaDetailLargeAdapterItem(loadingState);
    }

    /**
     * Passed at construction. getPlaceholderText gives the text of the message placeholder row,
     * and isDownloadSelected is asked per media id by addMedia and updateSelectionState.
     */
    public interface OptionKeyProvider {
        String getPlaceholderText();

        boolean isDownloadSelected(String downloadId);
    }
}
