/*
 * Holds the state of one media-detail screen: the media, its tasks, the related list, an optional
 * playlist, several flags and a cache time. It can be saved through a Parcel. Both constructors
 * set the same defaults: MODE_MEDIA, enabled true, the other flags false, and cacheTime -99, the
 * same value invalidateCache writes back. copy makes a fresh result carrying the mode, the source,
 * most flags, a trimmed media copy and a playlist copy. copyLists instead replaces related and
 * playlist in place with new wrappers around their lists. Several setters write shared fields
 * under other names, as noted beside each one.
 */
package com.welrabex.videoderbeta.fragments.media_detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasResult;
import minelio.norderia.com.internal.model.Media;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaDetailResult implements Parcelable {
    public static final int MODE_MEDIA = 1;

    private PlaylistDetailResult playlist;
    private MediaDetailMedia media;
    private MediaDetailVideoderTasks tasks;
    private RelatedMediasResult related;
    @Mode
    private int mode;
    private boolean enabled;
    private boolean loading;
    private String sourceId;
    private boolean pinned;
    private boolean favorite;
    private boolean expanded;
    /**
     * -99 is the value set by both constructors and by invalidateCache.
     */
    private long cacheTime;

    public MediaDetailResult() {
        mode = MODE_MEDIA;
        this.enabled = true;
        loading = false;
        pinned = false;
        favorite = false;
        expanded = false;
        cacheTime = -99;
    }

    /**
     * enabled is not passed, so the copy keeps the constructor default of true. tasks and related
     * are not carried over and stay null. The media goes through MediaDetailMedia.copy, which
     * keeps only the id, URL and title.
     */
    public MediaDetailResult copy() {
        MediaDetailResult mediaDetailResult = new MediaDetailResult();
        mediaDetailResult.setMode(mode);
        mediaDetailResult.setSourceId(sourceId);
        mediaDetailResult.setLoading(loading);
        mediaDetailResult.setPinned(pinned);
        mediaDetailResult.setFavorite(favorite);
        mediaDetailResult.setExpanded(expanded);
        mediaDetailResult.cacheTime = cacheTime;
        if (media != null) {
            mediaDetailResult.setMedia(media.copy());
        }

        if (playlist != null) {
            mediaDetailResult.setPlaylist(playlist.copy());
        }

        return mediaDetailResult;
    }

    /**
     * Same defaults as the empty constructor, with the media wrapped so its options are parsed
     * immediately.
     */
    public MediaDetailResult(Media media, String source) {
        mode = MODE_MEDIA;
        this.enabled = true;
        loading = false;
        pinned = false;
        favorite = false;
        expanded = false;
        cacheTime = -99;
        this.media = new MediaDetailMedia(media);
        sourceId = source;
    }

    /**
     * The field order must match writeToParcel exactly: four parcelables, the mode int, five flag
     * bytes, the cache time, then the source id.
     */
    protected MediaDetailResult(Parcel in) {

        playlist = in.readParcelable(PlaylistDetailResult.class.getClassLoader());
        media = in.readParcelable(MediaDetailMedia.class.getClassLoader());
        tasks = in.readParcelable(MediaDetailVideoderTasks.class.getClassLoader());
        related = in.readParcelable(RelatedMediasResult.class.getClassLoader());
        mode = in.readInt();
        enabled = in.readByte() != 0;
        loading = in.readByte() != 0;
        pinned = in.readByte() != 0;
        favorite = in.readByte() != 0;
        expanded = in.readByte() != 0;
        cacheTime = in.readLong();
        sourceId = in.readString();
    }

    public static final Creator<MediaDetailResult> CREATOR = new Creator<MediaDetailResult>() {
        @Override
        public MediaDetailResult createFromParcel(Parcel in) {
            return new MediaDetailResult(in);
        }

        @Override
        public MediaDetailResult[] newArray(int size) {
            return new MediaDetailResult[size];
        }
    };

    public
    @Mode
    int getMode() {
        return mode;
    }

    public void setMode(@Mode int mode) {
        this.mode = mode;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public MediaDetailMedia getMedia() {
        return media;
    }

    public void setMedia(MediaDetailMedia media) {
        this.media = media;
    }

    /**
     * Restores the same -99 value the constructors set.
     */
    public void invalidateCache() {
        cacheTime = -99;
    }

    public MediaDetailVideoderTasks getTasks() {
        return tasks;
    }

    public void setTasks(MediaDetailVideoderTasks tasks) {
        this.tasks = tasks;
    }

    public RelatedMediasResult getRelated() {
        return related;
    }

    public void setRelated(RelatedMediasResult related) {
        this.related = related;
    }

    public PlaylistDetailResult getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlaylistDetailResult playlist) {
        this.playlist = playlist;
    }

    /**
     * Writes the enabled flag, the same one isEnabled and setEnabled use.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.enabled = autoPlay;
    }

    /**
     * Writes the loading flag, so isLoading returns this value.
     */
    public void setShowRelated(boolean showRelated) {
        this.loading = showRelated;
    }

    /**
     * Writes the pinned flag that isPinned reads.
     */
    public void setFromPlaylist(boolean fromPlaylist) {
        this.pinned = fromPlaylist;
    }

    /**
     * setSourceType, setType and setMode all write the mode field.
     */
    public void setSourceType(@Mode int sourceType) {
        this.mode = sourceType;
    }

    public void setType(@Mode int type) {
        this.mode = type;
    }

    /**
     * Writes the same field as setSourceId.
     */
    public void setSource(String source) {
        this.sourceId = source;
    }

    /**
     * Writes the same field as setPlaylist.
     */
    public void setPlaylistResult(PlaylistDetailResult playlist) {
        this.playlist = playlist;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Wraps the current related and playlist lists in new result objects, so later changes to this
     * result's wrapper fields do not touch the old wrappers. Null members stay null.
     */
    public void copyLists() {

        if (related != null) {
            this.related = new RelatedMediasResult(related.getMedia());
        }

        if (playlist != null) {
            this.playlist = new PlaylistDetailResult(playlist.getMediaList());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(playlist, flags);
        dest.writeParcelable(media, flags);
        dest.writeParcelable(tasks, flags);
        dest.writeParcelable(related, flags);
        dest.writeInt(mode);
        // Booleans are written as single bytes, 1 for true, and read back as true when nonzero.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeLong(cacheTime);
        dest.writeString(sourceId);
    }

    /**
     * Source-retained marker with no listed values, so it does not restrict what is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OpeningSource {

    }
}
