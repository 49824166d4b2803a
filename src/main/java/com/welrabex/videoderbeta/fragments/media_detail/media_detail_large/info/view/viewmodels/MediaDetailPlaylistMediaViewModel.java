/*
 * Adds an inPlaylist flag to MediaViewModel and keeps it through Parcel round trips. One
 * constructor copies the media and the selected, expanded, pinned and hidden flags from an
 * existing MediaViewModel; the other takes them directly. writeToParcel appends the flag after the
 * superclass data, and the Parcel constructor, which CREATOR uses to rebuild instances, reads it
 * back from the same place.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

public class MediaDetailPlaylistMediaViewModel extends MediaViewModel {
    public static final Parcelable.Creator<MediaDetailPlaylistMediaViewModel> CREATOR = new Parcelable.Creator<MediaDetailPlaylistMediaViewModel>() {
        @Override
        public MediaDetailPlaylistMediaViewModel createFromParcel(Parcel in) {
            return new MediaDetailPlaylistMediaViewModel(in);
        }

        @Override
        public MediaDetailPlaylistMediaViewModel[] newArray(int size) {
            return new MediaDetailPlaylistMediaViewModel[size];
        }
    };
    private boolean inPlaylist;

    public MediaDetailPlaylistMediaViewModel(MediaViewModel mediaViewModel, boolean inPlaylist){
        this(mediaViewModel.getMedia(),
                mediaViewModel.isSelected(),
                mediaViewModel.isExpanded(),
                mediaViewModel.isPinned(),
                mediaViewModel.isHidden(),
                inPlaylist);
    }

    public MediaDetailPlaylistMediaViewModel(MediaWithOptionsWrapper mediaWithOptionsWrapper,
                                             boolean selected, boolean isExpanded, boolean isPinned,
                                             boolean isHidden, boolean inPlaylist) {
        super(mediaWithOptionsWrapper, selected, isExpanded, isPinned, isHidden);
        this.inPlaylist = inPlaylist;
    }

    protected MediaDetailPlaylistMediaViewModel(Parcel in) {
        super(in);
        // Has to run after super(in) so it reads the byte that writeToParcel placed after the
        // superclass fields; any nonzero byte means true.
        this.inPlaylist = in.readByte() != 0;
    }

    public boolean isInPlaylist() {
        return inPlaylist;
    }

    public void setInPlaylist(boolean inPlaylist) {
        this.inPlaylist = inPlaylist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, as 1 for true and 0 for false, matching the read order in the Parcel
        // constructor.
        dest.writeByte((byte) (inPlaylist ? 1 : 0));
    }
}
