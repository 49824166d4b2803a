/*
 * Keeps the home feed's ordered row list, the items inherited from BaseAdAdapter, and turns
 * FeedItems into AdapterItem rows: whole sections become SectionPresenter rows, and single section
 * items become uploader, media-list or media rows, alongside subscription strips and suggestions.
 * A header pair (type 0) and a push banner (type 11) are kept near the top, and ad rows (type 999)
 * keep their old indices when the feed is reset. Each change notifies feedAdapter only when one is
 * attached, so the list can be filled before a view exists. The ItemFilter sets each media row's
 * selected flag and each section's view-all flag.
 */
package com.welrabex.videoderbeta.fragments.home.feed.presenter.list;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.HomeListPair;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionPresenter;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptions.SubscriptionStripModel;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptions.SubscriptionStripModelImpl;
import com.welrabex.videoderbeta.fragments.home.feed.cards.PushBannerViewHolder;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItem;
import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedListPresenter extends BaseAdAdapter<AdapterItem> implements FeedListView {
    /**
     * Queried during row creation and in refreshMediaStates without a null check, so it must be
     * non-null before feed items arrive.
     */
    private ItemFilter listener;
    /**
     * Read once in the constructor, so later preference changes do not reach rows built by this
     * instance. It is passed twice to each MediaViewModel and as the first SectionPresenter
     * argument.
     */
    private boolean showAds;
    /**
     * Also fixed at construction. It is the last MediaViewModel argument and the second
     * SectionPresenter argument.
     */
    private boolean compactMode;

    /**
     * Both ad factories delegate to the public toAdapterItem overloads, so a subclass can change
     * how ad rows are wrapped in one place.
     */
    @Override
    public AdapterItem createAdItem(TypedText typedText) {
        return toAdapterItem(typedText);
    }

    @Override
    public AdapterItem createAdItem(BaseAd baseAd) {
        return toAdapterItem(baseAd);
    }

    /**
     * isSelected is asked with a media URL and its answer becomes the row's selected flag.
     * isValidUrl is asked with a section's last header endpoint, which may be null.
     */
    public interface ItemFilter {
        boolean isSelected(String url);
        boolean isValidUrl(String url);
    }

    public FeedListPresenter(AdResponse adResponse,
                             ItemFilter itemFilter) {
        super(adResponse);
        listener = itemFilter;
        showAds = VideoderUtils.shouldUseHardwareDecoding(AppPreferences.getContext(), AppPreferences.getAutoPlayPreviewGif());
        compactMode = AppPreferences.isPreviewGifDuration();
    }

    @Override
    public void refreshMediaStates() {
        // Re-syncs each media row's selected flag with listener.isSelected for its URL. Only rows
        // whose flag changed are notified.
        for (int i = 0; i < items.size(); i++) {
            AdapterItem item = items.get(i);
            MediaViewModel mediaViewModel = null;
            // Type 1 rows are sections and re-sync their own items through item.getHeader(). Types
            // 2 and 5 hold a media view model. All other types, ads (999) included, leave
            // mediaViewModel null and are skipped.
            switch (item.getType()) {
                case 0:
                    break;
                case 1:
                    item.getHeader().refreshMediaStates();
                    break;
                case 2:
                    mediaViewModel = item.getMediaItem();
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    mediaViewModel = item.getAltMedia();
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 998:
                    break;
                case 999:
                    break;
            }

            if (mediaViewModel != null) {
                boolean isAllowed = mediaViewModel.isSelected();
                boolean shouldBeAllowed = listener.isSelected(mediaViewModel.getMedia().getMediaInfo().getUrl());
                if (isAllowed != shouldBeAllowed) {
                    mediaViewModel.setSelected(shouldBeAllowed);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }


    /**
     * At most one type-0 row is handled, and it always ends at index 0. Null removes the first
     * type-0 row found. A non-null pair replaces a row already at 0 in place. If the row sits
     * lower, it is removed and a new one is inserted at 0; for example, [banner, media, pair]
     * becomes [pair, banner, media]. If no type-0 row exists, the new pair is simply inserted at
     * 0.
     */
    @Override
    public void setHomeListPair(@Nullable
                                        HomeListPair homeListPair) {
        if (homeListPair == null) {
            for (int i = 0; i < items.size(); i++) {
                //noinspection WrongConstant
                if (items.get(i).getType() == 0) {
                    // Breaking right after the removal means the index shift caused by remove
                    // never affects the loop.
                    items.remove(i);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                //noinspection WrongConstant
                if (items.get(i).getType() == 0) {
                    if (i == 0) {
                        items.set(0, new AdapterItem(homeListPair));
                        if (feedAdapter != null) {
                            feedAdapter.notifyItemChanged(0);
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
            items.add(0, new AdapterItem(homeListPair));
            if (feedAdapter != null) {
                feedAdapter.notifyItemInserted(0);
            }
        }
    }

    /**
     * Null removes the first type-11 row. A non-null banner replaces an existing type-11 row in
     * place. Otherwise it is inserted just after the first type-0 row, for example [pair, media]
     * becomes [pair, banner, media], or at index 0 when no header pair exists.
     */
    @Override
    public void setPushBanner(@Nullable PushBanner pushBanner) {
        if (pushBanner == null) {
            for (int i = 0; i < items.size(); i++) {
                //noinspection WrongConstant
                if (items.get(i).getType() == 11) {
                    items.remove(i);
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemRemoved(i);
                    }
                    // The static banner state is cleared only when a banner row was actually found
                    // and removed.
                    PushBannerViewHolder.lastBannerState = null;
                    break;
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                //noinspection WrongConstant
                if (items.get(i).getType() == 11) {
                    items.set(i, new AdapterItem(pushBanner));
                    if (feedAdapter != null) {
                        feedAdapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
            boolean inserted = false;
            for (int i = 0; i < items.size(); i++) {
                //noinspection WrongConstant
                if (items.get(i).getType() == 0) {
                    items.add(i + 1, new AdapterItem(pushBanner));
                    if (feedAdapter != null) {
                        feedAdapter.notifyDataSetChanged();
                    }
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                items.add(0, new AdapterItem(pushBanner));
                if (feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                    feedAdapter.notifyItemInserted(0);
                }
            }
        }
    }

    /**
     * Maps feed types 1 to 5 to rows. Any other feed type, or a section item whose type is not 0,
     * 1 or 2, returns null, and setFeedItems skips it.
     */
    private AdapterItem createItem(FeedItem item) {
        AdapterItem adapterItem = null;
        switch (item.getType()) {
            case 1:
                // The section's filter answers with listener.isSelected, so section media follow
                // the same rule as top-level media.
                SectionPresenter sectionPresenter = new SectionPresenter(showAds, compactMode) {
                    @Override
                    public boolean isSelected(String url) {
                        return listener.isSelected(url);
                    }
                };
                // The viewAllEnabled flag comes from listener.isValidUrl on the endpoint of the
                // section's last header item.
                sectionPresenter.setSection(null, item.getSection(), listener.isValidUrl(getHeaderUrl(item.getSection())));
                // The section was filled with a null view, so its inserts were not notified; a
                // later setAdapter call on it triggers a full notifyDataSetChanged.
                adapterItem = new AdapterItem(sectionPresenter);
                break;
            case 2:
                SectionItem sectionItem = item.getSectionItem();
                switch (item.getSectionItem().getType()) {
                    case 1:
                        // Type 2 feed items build rows with a false flag, while type 3 items
                        // (getAltSectionItem) build the same kinds of rows with true.
                        adapterItem = new AdapterItem(sectionItem.getUploaderWrapper(), false);
                        break;
                    case 2:
                        adapterItem = new AdapterItem(sectionItem.getMediaListWrapper(), false);
                        break;
                    case 0:
                        // The selected flag is taken from the filter at creation; later changes
                        // only show up through refreshMediaStates.
                        adapterItem = new AdapterItem(new MediaViewModel(sectionItem.getMediaWrapper(),
                                listener.isSelected(sectionItem.getMediaWrapper().getMediaInfo().getUrl()),
                                showAds, showAds, compactMode), false);
                        break;
                }
                break;
            case 3:
                sectionItem = item.getAltSectionItem();
                switch (sectionItem.getType()) {
                    case 1:
                        adapterItem = new AdapterItem(sectionItem.getUploaderWrapper(), true);
                        break;
                    case 2:
                        adapterItem = new AdapterItem(sectionItem.getMediaListWrapper(), true);
                        break;
                    case 0:
                        adapterItem = new AdapterItem(new MediaViewModel(sectionItem.getMediaWrapper(),
                                listener.isSelected(sectionItem.getMediaWrapper().getMediaInfo().getUrl()),
                                showAds, showAds, compactMode), true);
                        break;
                }
                break;
            case 4:
                // Each type 4 item gets a fresh strip model, so a reset discards any previous
                // strip state.
                SubscriptionStripModel subscriptionStripModel = new SubscriptionStripModelImpl();
                subscriptionStripModel.setChannels(item.getSubscriptions().getChannels());
                adapterItem = new AdapterItem(subscriptionStripModel);
                break;
            case 5:
                adapterItem = new AdapterItem(item.getSuggestions());
                break;
        }
        return adapterItem;
    }
    /**
     * With reset, ad indices are recorded in ascending order, content rows and ads are removed,
     * new rows are appended, and ads are put back at their old indices. Rows whose hasContent is
     * false and that are not ads, such as the header pair or banner, stay in place. Without reset,
     * rows are appended and each insert is notified. Example: ads at 3 and 10 with 8 rows rebuilt
     * gives an ad at 3 (size 9), and since 10 > 9 the second ad is destroyed.
     */
    @Override
    public void setFeedItems(boolean reset, List<FeedItem> feedItems) {
        if (reset) {
            // remember where the ads were so they can be put back after the feed is rebuilt
            List<Pair<AdapterItem, Integer>> ads = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                AdapterItem item = items.get(i);
                if (item.getType() == 999) {
                    ads.add(new Pair<>(item, i));
                }
            }

            // The iterator's own remove is used so elements can be deleted while walking the list.
            Iterator<AdapterItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                AdapterItem item = iterator.next();
                if (item.hasContent() || item.getType() == 999) {
                    iterator.remove();
                }
            }
            for (int i = 0; i < feedItems.size(); i++) {
                FeedItem feedItem = feedItems.get(i);
                AdapterItem adapterItem = createItem(feedItem);
                if (adapterItem == null) continue;
                items.add(adapterItem);
            }
            // After the loop below, the tracker holds the index of the last ad put back, or -1 if
            // none fit.
            tracker.setPosition(-1);
            if (!VideoderUtils.isNullOrEmpty(ads)) {
                for (Pair<AdapterItem, Integer> ad : ads) {
                    // Reinsertion in ascending order restores each index exactly, because every
                    // earlier ad is already back in front of it.
                    if (ad.second <= items.size()) {
                        items.add(ad.second, ad.first);
                        tracker.setPosition(ad.second);
                    } else {
                        ad.first.getAd().destroy();
                    }
                }
            }
            if (feedAdapter != null) {
                feedAdapter.notifyDataSetChanged();
            }
        } else {
            for (int i = 0; i < feedItems.size(); i++) {
                FeedItem feedItem = feedItems.get(i);
                AdapterItem adapterItem = createItem(feedItem);
                if (adapterItem == null) continue;
                items.add(adapterItem);
                if (feedAdapter != null) {
                    feedAdapter.notifyItemInserted(items.size() - 1);
                }
            }
        }
    }

    /**
     * Uses the endpoint of the last header item, unlike SectionPresenter.getHeaderUrl, which picks
     * the first usable one. Returns null for a missing section or an empty header list.
     */
    private String getHeaderUrl(Section section) {
        if (section == null || VideoderUtils.isNullOrEmpty(section.getSectionHeaderItems())) {
            return null;
        }
        return section.getSectionHeaderItems().get(section.getSectionHeaderItems().size() - 1).getEndpoint();
    }

    public AdapterItem toAdapterItem(BaseAd ad) {
        return new AdapterItem(ad);
    }

    public AdapterItem toAdapterItem(TypedText typedText) {
        return new AdapterItem(typedText);
    }


}
