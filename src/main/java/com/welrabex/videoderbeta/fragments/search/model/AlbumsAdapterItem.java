/*
 * Wraps a MediaList as one albums row. The type is always Type.ALBUMS, the only constant declared,
 * so an adapter can switch on getType the same way it does for other item classes.
 */
package com.welrabex.videoderbeta.fragments.search.model;

import android.support.annotation.IntDef;

import minelio.norderia.com.internal.model.MediaList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlbumsAdapterItem {

    @IntDef({
            Type.ALBUMS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int ALBUMS = 1;
    }

    private MediaList mediaList;
    private int type;

    public AlbumsAdapterItem(MediaList mediaList) {
        this.mediaList = mediaList;
        this.type = AlbumsAdapterItem.Type.ALBUMS;
    }

    public int getType() {
        return type;
    }

    public MediaList getMediaList() {
        return mediaList;
    }
}
