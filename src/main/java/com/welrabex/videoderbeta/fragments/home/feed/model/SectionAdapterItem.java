/*
 * Represents one entry inside a feed section: a media item, a media list or an uploader. The
 * matching constructor tags it with type 0, 1 or 2 and fills only that field, leaving the others
 * null. Callers read getType first to know which getter returns a value.
 */
package com.welrabex.videoderbeta.fragments.home.feed.model;

import android.support.annotation.NonNull;

import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.UploaderWithOptionsWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SectionAdapterItem {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {

    }

    private MediaViewModel mediaItem;
    /**
     * The annotation is source-retained, so it has no effect at runtime and any int can be stored.
     */
    private @ItemType
    int type;
    private MediaListWithOptionsWrapper mediaList;
    private UploaderWithOptionsWrapper uploader;


    public SectionAdapterItem(@NonNull MediaViewModel mediaItem){
        this.mediaItem = mediaItem;
        type = 0;
    }

    public SectionAdapterItem(@NonNull MediaListWithOptionsWrapper playlist){
        this.mediaList = playlist;
        type = 1;
    }

    public SectionAdapterItem(@NonNull UploaderWithOptionsWrapper uploader){
        this.uploader  = uploader;
        type = 2;
    }


    public int getType() {
        return type;
    }

    public MediaViewModel getMediaItem() {
        return mediaItem;
    }


    public MediaListWithOptionsWrapper getMediaList() {
        return mediaList;
    }

    public UploaderWithOptionsWrapper getUploader() {
        return uploader;
    }


    /**
     * Two entries of the same type are equal when their underlying ids match. For example, media
     * entries wrapping different MediaViewModel objects with the same media id are equal.
     * Mismatched types fall back to Object identity, because the superclass is Object. The
     * payloads of both entries are dereferenced without null checks.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof SectionAdapterItem) {
            SectionAdapterItem other = (SectionAdapterItem) obj;
            if (other.getType() != getType()) {
                return super.equals(obj);
            }
            int type = other.getType();
            if (type == 0) {
                return other.getMediaItem().getMedia().getMedia().getId().equals(mediaItem.getMedia().getMedia().getId());
            } else if (type == 1) {
                return other.getMediaList().getMediaList().getId().equals(mediaList.getMediaList().getId());
            } else if (type == 2) {
                return other.getUploader().getUploader().getId().equals(uploader.getUploader().getId());
            }


        }
        return super.equals(obj);
    }
}
