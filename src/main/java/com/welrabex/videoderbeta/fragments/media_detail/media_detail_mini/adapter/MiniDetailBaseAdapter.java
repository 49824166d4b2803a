/*
 * Maintains the inherited items list of the mini detail sheet and tells feedAdapter about each
 * change when one is attached. Row kinds are told apart by getType(): 998, 3, 2 (download link
 * sections) and 999 (the ad row). A header or loading row sits at the top. setDownloadLinks clears
 * those rows and appends the sections, then puts any existing ad back through setAdItem. setAdItem
 * uses the AdResponse given at construction to decide where a new ad row goes and how the change
 * is announced. Subclasses supply only the loading text.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.model.MediaDetailMiniAdapterItem;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.List;

public abstract class MiniDetailBaseAdapter extends BaseAdAdapter<MediaDetailMiniAdapterItem> implements MiniDetailAdapterContract {
    /**
     * Held here as well as being passed to super, because setAdItem reads its retry count and
     * clickable flag.
     */
    private AdResponse fetchConfig;

    public MiniDetailBaseAdapter(AdResponse fetchConfig) {
        super(fetchConfig);
        this.fetchConfig = fetchConfig;
    }

    @Override
    public void showLoadingItem() {
        // Returns at once if a type 998 row is already present, so repeated calls add at most one
        // loading row.
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 998) {
                return;
            }
        }
        // An existing type 3 row is replaced in place and keeps its position. Only when no such
        // row exists is a new row inserted at index 0.
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 3) {
                items.set(pos, new MediaDetailMiniAdapterItem(new TypedText(getLoadingText(), MediaDetailLargeAdapter.loadingType)));
                if (feedAdapter != null) {
                    feedAdapter.notifyItemChanged(pos);
                }
                return;
            }
        }
        items.add(0, new MediaDetailMiniAdapterItem(new TypedText(getLoadingText(), MediaDetailLargeAdapter.loadingType)));
        if (feedAdapter != null) {
            feedAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void setHeaderModel(LinkItemViewModel model) {
        // Checks in order: an existing type 3 row, then a type 998 row, then insertion at index 0.
        // The header therefore reuses whichever top slot is already there.
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 3) {
                items.set(pos, new MediaDetailMiniAdapterItem(model));
                if (feedAdapter != null) {
                    feedAdapter.notifyItemChanged(pos);
                }
                return;
            }
        }
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 998) {
                items.set(pos, new MediaDetailMiniAdapterItem(model));
                if (feedAdapter != null) {
                    feedAdapter.notifyItemChanged(pos);
                }
                return;
            }
        }
        items.add(0, new MediaDetailMiniAdapterItem(model));
        if (feedAdapter != null) {
            feedAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void removeLoadingItem() {
        // Removes every type 998 row it meets. invalidateSpacing is called before each removal
        // notice so the spacer can recompute its gaps.
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 998) {
                items.remove(pos);
                if (feedAdapter != null) {
                    feedAdapter.invalidateSpacing();
                    feedAdapter.notifyItemRemoved(pos);
                }
            }
        }
    }

    @Override
    public int getIdForKey(int key) {
        // Scans only type 2 rows and compares each one's getPosition() with key. It returns -1
        // when no section matches, including on an empty list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 2) {
                if (items.get(i).getDownloadLinks().getPosition() == key) {
                    return items.get(i).getDownloadLinks().getSelectedIndex();
                }
            }
        }
        return -1;
    }

    public void removeHeader() {
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 3) {
                items.remove(pos);
                if (feedAdapter != null) {
                    feedAdapter.invalidateSpacing();
                    feedAdapter.notifyItemRemoved(pos);
                }
            }
        }
    }

    @Override
    public void setDownloadLinks(List<DownloadLinksSectionViewModel> sections) {
        // A null or empty list leaves the rows untouched, so any loading or header row stays
        // visible.
        if (!VideoderUtils.isNullOrEmpty(sections)) {
            removeHeader();
            removeLoadingItem();
            removeItemsOfType(2);
            // The ad row is captured before removal so that it can be placed again once the new
            // sections are in.
            MediaDetailMiniAdapterItem adItem = findItemByType(999);
            removeItemsOfType(999);

            // Sections are appended in the given order. Each insertion is announced at the index
            // it just took, which is items.size() - 1.
            for (int i = 0; i < sections.size(); i++) {
                items.add(new MediaDetailMiniAdapterItem(sections.get(i)));
                if (feedAdapter != null) {
                    feedAdapter.notifyItemInserted(items.size() - 1);
                }
            }

            // Passing through setAdItem lets the placement rules below run against the new
            // sections.
            if (adItem != null) {
                setAdItem(adItem.getAd());
            }
        }
    }

    @Override
    public void updateSectionState(int k, int sectionIndex, int linkIndex, DownloadLinksSectionViewModel2 foundVM) {
        // Does not stop at the first match, so every type 2 row whose position equals k is
        // updated. getLinkAt returning null skips that row.
        for (int i = 0; i < items.size(); i++) {
            MediaDetailMiniAdapterItem adapterItem = items.get(i);
            if (adapterItem != null && adapterItem.getType() == 2) {
                if (adapterItem.getDownloadLinks().getPosition() == k) {
                    DownloadLinkAdapterView adapterView = adapterItem.getDownloadLinks().getLinkAt(sectionIndex);
                    if (adapterView != null) {
                        adapterView.setItem(linkIndex, foundVM);
                    }
                }
            }
        }
    }

    @Override
    public void setAdItem(BaseAd ad) {
        // A null ad removes every type 999 row.
        if (ad == null) {
            removeItemsOfType(999);
        } else {
            // When an ad row already exists it is replaced where it is and the method returns. A
            // list therefore never gains a second ad row through this method.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() == 999) {
                    items.set(i, new MediaDetailMiniAdapterItem(ad));
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
            // With a retry count of at least 1, the ad goes directly after the first section, but
            // only when two or more sections exist. For example, [section, section] gives
            // [section, ad, section]. With a single section nothing is inserted here, and the code
            // falls through to the fallback below.
            if (fetchConfig.getMaxRetryCount() >= 1) {
                int sectionCount = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType() == 2) {
                        sectionCount++;
                    }
                }
                if (sectionCount >= 2) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getType() == 2) {
                            items.add(i + 1, new MediaDetailMiniAdapterItem(ad));
                            if (feedAdapter != null) {
                                // A clickable config gets a targeted insert notice. Any other
                                // config redraws the whole list.
                                if (fetchConfig.isClickable()) {
                                    feedAdapter.notifyItemInserted(i + 1);
                                } else {
                                    feedAdapter.notifyDataSetChanged();
                                }
                            }
                            return;
                        }
                    }
                }
            } else {
                // With a retry count below 1, the ad is inserted at the index of the first
                // section, which puts it just before that section. If no section exists, this loop
                // adds nothing.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType() == 2) {
                        items.add(i, new MediaDetailMiniAdapterItem(ad));
                        if (feedAdapter != null) {
                            if (fetchConfig.isClickable()) {
                                feedAdapter.notifyItemInserted(i);
                            } else {
                                feedAdapter.notifyDataSetChanged();
                            }
                        }
                        return;
                    }
                }
            }

            // no slot next to a section was used: put the ad second, or first in an empty list
            if (items.size() > 0) {
                // Example: with a retry count of 1 and items [section], no earlier branch inserts
                // anything. The ad lands at index 1, giving [section, ad].
                items.add(1, new MediaDetailMiniAdapterItem(ad));
                if (feedAdapter != null) {
                    if (fetchConfig.isClickable()) {
                        feedAdapter.notifyItemInserted(1);
                    } else {
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                items.add(0, new MediaDetailMiniAdapterItem(ad));
                if (feedAdapter != null) {
                    if (fetchConfig.isClickable()) {
                        feedAdapter.notifyItemInserted(0);
                    } else {
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Both toAdItem overloads delegate to the matching createAdItem overload. A subclass that
     * overrides createAdItem therefore changes what they return.
     */
    public AdItem toAdItem(BaseAd ad) {
        return createAdItem(ad);
    }

    public AdItem toAdItem(TypedText typedText) {
        return createAdItem(typedText);
    }

    public MediaDetailMiniAdapterItem createAdItem(TypedText typedText) {
        return new MediaDetailMiniAdapterItem(typedText);
    }

    public MediaDetailMiniAdapterItem createAdItem(BaseAd ad) {
        return new MediaDetailMiniAdapterItem(ad);
    }

    @Override
    public MediaSubtitleOptionViewModel getSubtitleOption() {
        // Returns the subtitle options of the first type 2 row that has any, or null when none
        // does.
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 2 && items.get(pos).getDownloadLinks().getSubtitleOptions() != null) {
                return items.get(pos).getDownloadLinks().getSubtitleOptions();
            }
        }
        return null;
    }

    @Override
    public void setSubtitleOption(MediaSubtitleOptionViewModel model) {
        // Only a section that already has subtitle options gets the new model. If no section has
        // them, the call does nothing.
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos).getType() == 2 && items.get(pos).getDownloadLinks().getSubtitleOptions() != null) {
                items.get(pos).getDownloadLinks().setSubtitleOptions(model);
                if (feedAdapter != null) {
                    feedAdapter.notifyItemChanged(pos);
                }
                break;
            }
        }
    }

    /**
     * Used as the text of the loading row.
     */
    abstract public String getLoadingText();
}
