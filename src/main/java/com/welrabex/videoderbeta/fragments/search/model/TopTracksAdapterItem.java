/*
 * Wraps a MediaViewModel as one top-tracks row. The type is always Type.TRACKS, the only constant
 * declared, so an adapter switching on getType sees a single view kind.
 */
package com.welrabex.videoderbeta.fragments.search.model;

import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TopTracksAdapterItem {

    @IntDef({
            Type.TRACKS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int TRACKS = 1;
    }

    private MediaViewModel mediaViewModel;
    private int type;

    public TopTracksAdapterItem(MediaViewModel mediaViewModel) {
        this.mediaViewModel = mediaViewModel;
        this.type = TopTracksAdapterItem.Type.TRACKS;
    }

    public int getType() {
        return type;
    }

    public MediaViewModel getMediaViewModel() {
        return mediaViewModel;
    }
}
