/*
 * Holds one feed section's items as SectionAdapterItem rows built from a Section, tracks whether
 * the section is expanded, and, while collapsed, counts how many items fit the attached adapter's
 * rows from their span sizes. Subclasses supply isSelected, which sets each media item's flag when
 * it is created and when refreshMediaStates runs. The SectionAdapterApi may be null or attached
 * later, and each notification is skipped while it is null. setSection must run before the count,
 * refresh or add methods, because the item list is created there.
 */
package com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section;

import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.SectionAdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.view.adapter.section.SectionAdapterApi;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply isSelected, which sets each media item's selected flag.
 */
public abstract class SectionPresenter implements SectionView {
    /**
     * The constructor stores this value; addSectionItems passes it twice to each MediaViewModel.
     */
    private boolean showAds;
    /**
     * Passed as the last MediaViewModel argument; FeedListPresenter supplies its compactMode here.
     */
    private boolean showAdsInMedia;
    /**
     * Starts false, so a new section reports the collapsed count.
     */
    private boolean expanded;
    /**
     * Null until setSection runs; getItem tolerates that, but the other accessors do not.
     */
    private List<SectionAdapterItem> sections;
    private Section section;
    private SectionAdapterApi view;
    private boolean viewAllEnabled;

    public SectionPresenter(boolean showAds, boolean showAdsInMedia) {
        this.showAds = showAds;
        this.showAdsInMedia = showAdsInMedia;
    }

    @Override
    public void setSection(SectionAdapterApi view, Section section, boolean viewAllEnabled) {
        sections = new ArrayList<>();
        this.viewAllEnabled = viewAllEnabled;
        this.section = section;
        this.view = view;
        if (view != null)
            view.notifyDataSetChanged();
        addSectionItems(section.getSectionItems());
    }

    @Override
    public void refreshMediaStates() {
        // Same re-sync as the feed list, but via isSelected; only type 0 items carry media.
        for (int i = 0; i < sections.size(); i++) {
            SectionAdapterItem item = sections.get(i);
            MediaViewModel viewModel = null;
            switch (item.getType()) {
                case 0:
                    viewModel = item.getMediaItem();
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }

            if (viewModel != null) {
                boolean isAllowed = viewModel.isSelected();
                boolean shouldBeAllowed = isSelected(viewModel.getMedia().getMediaInfo().getUrl());
                if (isAllowed != shouldBeAllowed) {
                    viewModel.setSelected(shouldBeAllowed);
                    if (view != null)
                        view.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed unless setExpanded(true) was called.
        return getVisibleCount(expanded);
    }

    // counts the items that fit into the collapsed rows of the adapter
    private int getVisibleCount(boolean expand) {
        if (!expand && view != null) {
            int w = view.getHeaderCount();
            int c = w;
            int measured = 0;
            int count = 0;
            for (int i = 0; i < sections.size(); i++) {
                int spanSize = view.getSpanSizeAt(i);
                if (spanSize < c)
                    c -= spanSize;
                else if (spanSize > c) {
                    measured++;
                    if (measured >= view.getViewTypeCount()) {
                        break;
                    }
                    c = w - spanSize;
                } else {
                    measured++;
                    c = w;
                }
                count = i + 1;
                if (measured >= view.getViewTypeCount()) {
                    break;
                }
            }
            return count;
        }
        return sections.size();
    }

    @Override
    public SectionAdapterItem getItem(int position) {
        // Out-of-range positions are clamped to the last item, so with 5 items both 7 and -1
        // return item 4. A null or empty list gives null.
        return VideoderUtils.isNullOrEmpty(sections) ? null
                : sections.get(position < sections.size() && position >= 0 ? position : sections.size() - 1);
    }

    /**
     * Type 1 becomes an uploader row, type 2 a media-list row and type 0 a media row; other types
     * are dropped. Each row is added at the end and notified at its final index.
     */
    public void addSectionItems(List<SectionItem> items) {
        for (int i = 0; i < items.size(); i++) {
            SectionItem item = items.get(i);
            switch (item.getType()) {
                case 1:
                    sections.add(new SectionAdapterItem(item.getUploaderWrapper()));
                    if (view != null)
                        view.notifyItemInserted(sections.size() - 1);
                    break;
                case 2:
                    sections.add(new SectionAdapterItem(item.getMediaListWrapper()));
                    if (view != null)
                        view.notifyItemInserted(sections.size() - 1);
                    break;
                case 0:
                    sections.add(new SectionAdapterItem(new MediaViewModel(item.getMediaWrapper(),
                            isSelected(item.getMediaWrapper().getMediaInfo().getUrl()), showAds, showAds, showAdsInMedia)));
                    if (view != null)
                        view.notifyItemInserted(sections.size() - 1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setAdapter(SectionAdapterApi sectionAdapterApi) {
        this.view = sectionAdapterApi;
        if (sectionAdapterApi != null)
            sectionAdapterApi.notifyDataSetChanged();

    }

    @Override
    public void setItem(int position, SectionAdapterItem item) {
        // A position at or past the end is ignored, and nothing is notified.
        if (position < sections.size()) {
            sections.set(position, item);
            if (view != null)
                view.notifyItemChanged(position);
        }
    }

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public boolean hasHiddenItems() {
        // Compares the collapsed count with the full size; with no view attached both equal
        // sections.size(), so this is false.
        return getVisibleCount(false) != getVisibleCount(true);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expand) {
        // Only stores the flag and notifies nothing; getItemCount reflects it the next time it is
        // asked.
        expanded = expand;
    }

    // first header endpoint that is set and is not the trending feed
    @Override
    public String getHeaderUrl() {
        if (section != null && !VideoderUtils.isNullOrEmpty(section.getSectionHeaderItems())) {
            for (int i = 0; i < section.getSectionHeaderItems().size(); i++) {
                // The endpoint is wrapped in a one-element array for the string check. If no
                // header qualifies, the method falls through to null.
                if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{section.getSectionHeaderItems().get(i).getEndpoint()})
                        && !section.getSectionHeaderItems().get(i).getEndpoint().contains("/feed/trending")) {
                    return section.getSectionHeaderItems().get(i).getEndpoint();
                }
            }
        }
        return null;
    }

    /**
     * Called for every type 0 item in addSectionItems and again in refreshMediaStates.
     */
    public abstract boolean isSelected(String url);

    @Override
    public void removeItem(int position) {
        // The position must be in range, since List.remove throws IndexOutOfBoundsException
        // otherwise.
        sections.remove(position);
        if (view != null)
            view.notifyItemRemoved(position);
    }

    @Override
    public boolean isViewAllEnabled() {
        // Returns the viewAllEnabled flag given to setSection.
        return viewAllEnabled;
    }
}
