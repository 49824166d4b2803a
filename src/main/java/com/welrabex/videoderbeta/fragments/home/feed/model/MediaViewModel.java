/*
 * Wraps a media item with four display flags: selected, expanded, pinned and hidden. Selected and
 * expanded can change after construction, while pinned and hidden stay as built. It implements
 * Parcelable so it can travel in an Intent or Bundle. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them: media first, then each flag as one byte. A new
 * field must go in at the same position in both, or every later value is read from the wrong
 * bytes.
 */
package com.welrabex.videoderbeta.fragments.home.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

public class MediaViewModel implements Parcelable {

    private MediaWithOptionsWrapper media;
    private boolean selected;
    private boolean expanded;
    private boolean pinned;
    private boolean hidden;

    public MediaViewModel(MediaWithOptionsWrapper media, boolean selected, boolean expanded, boolean pinned, boolean hidden) {
        this.media = media;
        this.selected = selected;
        this.expanded = expanded;
        this.pinned = pinned;
        this.hidden = hidden;
    }

    protected MediaViewModel(Parcel in) {
        media = in.readParcelable(MediaWithOptionsWrapper.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only ever writes 0 or 1.
        selected = in.readByte() != 0;
        expanded = in.readByte() != 0;
        pinned = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    public MediaWithOptionsWrapper getMedia() {
        return media;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(media, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    /**
     * The Parcelable contract needs this static field under this name; the platform calls it to
     * rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MediaViewModel> CREATOR = new Parcelable.Creator<MediaViewModel>() {

        @Override
        public MediaViewModel createFromParcel(Parcel source) {
            return new MediaViewModel(source);

        }

        @Override
        public MediaViewModel[] newArray(int size) {
            return new MediaViewModel[size];
        }
    };
}
