/*
 * Groups the download links for one section of the media detail screen with its title, an int
 * type, a list position and optional subtitle options, and tracks which link is selected. The
 * selection is an index into the links list: the constructor picks the first link when there are
 * any, and getSelectedLink reads the list at that index. refreshLinks and getLanguages each walk
 * the whole list, one clearing every link's adapter, the other collecting one language per link.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterView;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class DownloadLinksSectionViewModel {
    private String sectionTitle;
    private int type;
    private List<DownloadLinkAdapterView> links;
    private int selectedIndex;
    private int position;
    private MediaSubtitleOptionViewModel subtitleOptions;

    public DownloadLinksSectionViewModel(int position, String sectionTitle, int type, List<DownloadLinkAdapterView> links) {
        this.sectionTitle = sectionTitle;
        this.type = type;
        this.links = links;
        // Starts on the first link when the list has entries and at -1 when it is null or empty,
        // so a section built with three links begins at index 0.
        this.selectedIndex = VideoderUtils.isNullOrEmpty(links) ? -1 : 0;
        this.position = position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public DownloadLinkAdapterView getSelectedLink() {
        // Null only when the list is null or empty; otherwise the stored index is used as is, so
        // it has to lie between 0 and size minus one.
        return VideoderUtils.isNullOrEmpty(links) ? null : links.get(selectedIndex);
    }

    @Nullable
    public DownloadLinkAdapterView getLinkAt(int index) {
        // Out-of-range lookups give null instead of throwing: with three links, index 3 or -1
        // returns null.
        return links == null || index < 0 || index >= links.size() ? null : links.get(index);
    }

    public List<DownloadLinkAdapterView> getLinks() {
        return links;
    }

    public int getPosition() {
        return position;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public MediaSubtitleOptionViewModel getSubtitleOptions() {
        return subtitleOptions;
    }

    public void setSubtitleOptions(MediaSubtitleOptionViewModel subtitleOptions) {
        this.subtitleOptions = subtitleOptions;
    }

    public int getType() {
        return type;
    }

    public void refreshLinks() {
        if (!VideoderUtils.isNullOrEmpty(links)) {
            for (DownloadLinkAdapterView linkAdapterView : links) {
                linkAdapterView.clearAdapter();
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SectionType{

    }

    public List<MediaLanguage> getLanguages() {
        // Always a new list, empty when links is null, with one entry per link in list order, so a
        // repeated language appears more than once.
        List<MediaLanguage> languages = new ArrayList<>();
        if (links != null) {
            for (DownloadLinkAdapterView link: links) {
                languages.add(link.getLanguage());
            }
        }
        return languages;
    }
}
