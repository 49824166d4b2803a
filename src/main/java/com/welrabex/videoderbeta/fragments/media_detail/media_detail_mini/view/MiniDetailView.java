/*
 * Declares what the mini detail presenter can ask of its bottom sheet view: lifecycle hooks,
 * UI-thread scheduling, sheet state, the list adapter, the top header and ad display.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.view;

import android.app.Activity;
import android.content.Context;

import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.Media;

public interface MiniDetailView {
    void onResume();

    void onPause();

    void onDestroy();

    boolean isSheetCollapsed();

    void runOnUiThread(Runnable runnable);

    void postDelayed(Runnable runnable, long millis);

    Context getContext();

    SpacedFeedAdapter getAdapter();

    void showMediaTopDetail(Media media, IEInfo ieInfo);

    void collapseSheet();

    void onCloseRequested();

    void showAd(BaseAd ad);

    /**
     * Implemented by the host: reports attachment, supplies the activity used as context, and
     * receives the dismiss notice.
     */
    interface Callback {
        boolean isAttached();

        Activity getHostActivity();

        void onDismiss();
    }
}
