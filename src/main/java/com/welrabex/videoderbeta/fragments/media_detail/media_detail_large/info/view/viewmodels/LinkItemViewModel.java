/*
 * Describes one selectable link row, built either as a direct link that carries a link string or
 * as a non-direct entry with a playlist flag and no link string; selection starts false and
 * changes only through setSelected.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

public class LinkItemViewModel {
    private String label;
    private String link;
    private boolean isPlaylist, isDirect;
    private boolean selected;
    private int position;

    public LinkItemViewModel(String label, String link, int position){
        this.label = label;
        this.link = link;
        this.isDirect = true;
        this.isPlaylist = false;
        this.position = position;
    }

    /**
     * This constructor never sets link, so getLink returns null for these items.
     */
    public LinkItemViewModel(String label, boolean isPlaylist, int position){
        this.label = label;
        this.isPlaylist = isPlaylist;
        this.isDirect = false;
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public boolean isPlaylist() {
        return isPlaylist;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public String getLink() {
        return link;
    }
}
