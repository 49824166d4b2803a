/*
 * Contract for one feed section's item list: it is loaded from a Section, attached to a
 * SectionAdapterApi, edited item by item, and collapsed or expanded. SectionPresenter implements
 * it.
 */
package com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section;

import com.welrabex.videoderbeta.fragments.home.feed.model.SectionAdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.view.adapter.section.SectionAdapterApi;

import minelio.norderia.com.internal.model.Section;

public interface SectionView {
    /**
     * viewAllEnabled is stored and reported back by isViewAllEnabled.
     */
    void setSection(SectionAdapterApi view,
                    Section section,
                    boolean viewAllEnabled);

    void refreshMediaStates();
    /**
     * In SectionPresenter, this is fewer than the stored items while collapsed with a view
     * attached.
     */
    int getItemCount();

    void setAdapter(SectionAdapterApi sectionAdapterApi);
    void setItem(int index,
                 SectionAdapterItem sectionAdapterItem);

    /**
     * In SectionPresenter, an out-of-range index returns the last item instead of throwing.
     */
    SectionAdapterItem getItem(int index);
    Section getSection();

    boolean hasHiddenItems();
    void setExpanded(boolean expand);

    boolean isExpanded();

    String getHeaderUrl();

    void removeItem(int position);

    boolean isViewAllEnabled();
}
