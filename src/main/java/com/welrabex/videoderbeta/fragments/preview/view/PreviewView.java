/*
 * Defines the operations the fragment and presenter use to drive the preview player. The nested
 * Host lets the player ask whether its fragment is paused and which activity hosts it.
 */
package com.welrabex.videoderbeta.fragments.preview.view;

import android.app.Activity;
import android.content.res.Configuration;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;

public interface PreviewView {

    void destroy();

    void pause();

    void resume();

    void close();

    void setFullscreen(boolean enable);

    void showPreview(PreviewViewHelper.PreviewInfo previewInfo);

    void onConfigurationChanged(Configuration newConfig);

    interface Host {
        boolean isPaused();

        Activity getHostActivity();
    }
}
