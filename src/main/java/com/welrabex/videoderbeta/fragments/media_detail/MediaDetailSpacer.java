/*
 * Feed item spacer for the media detail list that reports every position as full span to the base
 * spacer, whatever the span count.
 */
package com.welrabex.videoderbeta.fragments.media_detail;

import android.content.Context;

import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;

public class MediaDetailSpacer extends BaseFeedItemSpacer {

    public MediaDetailSpacer(Context context, int spacing) {
        super(context, spacing);
    }

    @Override
    protected boolean isFullSpan(int position, int spanCount) {
        return true;
    }
}
