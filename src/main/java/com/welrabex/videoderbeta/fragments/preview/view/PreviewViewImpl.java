/*
 * Connects a fragment layout to a PreviewViewHelper, which does the playback. Setup hides the
 * minimize and fullscreen buttons and makes the secondary progress bar transparent. Lifecycle and
 * fullscreen requests go to the helper, and the helper reports back through the callbacks
 * listener. In that listener only the close, preview-info, host and fullscreen methods do
 * anything. A close request goes through controller.dismiss, which calls close and finishes the
 * host activity.
 */
package com.welrabex.videoderbeta.fragments.preview.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.fragments.preview.model.PreviewController;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.ui.customviews.SimpleProgressView;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class PreviewViewImpl implements PreviewView {

    private View rootView;
    private Handler handler;

    private ThemeSettings contextHelper;
    private PreviewViewHelper previewHelper;

    private PreviewController controller;
    private PreviewView.Host host;

    /**
     * The empty methods mean those player events are ignored in the standalone preview.
     */
    private PreviewViewHelper.PreviewActionListener callbacks = new PreviewViewHelper.PreviewActionListener() {

        @Override
        public boolean isContextAvailable() {
            return getContext() != null;
        }

        @Override
        public void onViewClicked(int viewId) {

        }

        @Override
        public void onTheaterModeChanged(boolean theaterMode) {

        }

        @Override
        public void onMinimizeRequested() {

        }

        @Override
        public void onPlaybackStarted() {

        }

        @Override
        public Activity getPlayerActivity() {
            return host.getHostActivity();
        }

        @Override
        public boolean isHostPaused() {
            return host.isPaused();
        }

        @Override
        public boolean isTheaterMode() {
            // Theater mode is always reported as off.
            return false;
        }

        @Override
        public void onCloseRequested() {
            controller.dismiss();
        }

        @Override
        public void onPlaybackCompleted() {

        }

        @Override
        public void onPlayerReleased() {

        }

        @Override
        @Nullable
        public PreviewViewHelper.PreviewInfo providePreviewInfo(Context context, boolean containPackets) {
            // The context and containPackets arguments are ignored, and the presenter's stored
            // info is returned every time.
            return controller.getPreviewInfo();
        }

        @Override
        public void onPacketSelected(PreviewViewHelper.PreviewInfo.PreviewPacket packet) {

        }

        @Override
        public void onPlaybackSpeedChanged(PreviewViewHelper.PlaybackSpeed speed) {

        }

        @Override
        public boolean canGoFullscreen() {
            // Fullscreen is allowed only when the root view has a context and the host activity,
            // cast to BaseActivity, reports landscape. Portrait yields false.
            if (isContextAvailable()) {
                return ((BaseActivity) getPlayerActivity()).isLandscape();
            }
            return false;
        }

        @Override
        public void onFullscreenChanged(boolean enable) {
            // A fullscreen change reaches the system UI only when canGoFullscreen is true.
            if (canGoFullscreen()) {
                applyFullscreen(enable);
            }
        }
    };

    public PreviewViewImpl(View rootView, PreviewController controller, PreviewView.Host host) {
        super();
        this.rootView = rootView;
        this.controller = controller;
        this.host = host;
        this.handler = new Handler(Looper.getMainLooper());
        this.contextHelper = new ThemeSettings(getContext());
        // The callbacks field initializer has already run before the constructor body, so the
        // helper receives a non-null listener.
        this.previewHelper = new PreviewViewHelper(rootView, callbacks);
        connect();
    }

    /**
     * true shows the system UI and false hides it. The host activity must be a BaseActivity.
     */
    public void applyFullscreen(boolean exit) {
        if (exit) {
            ((BaseActivity) host.getHostActivity()).showSystemUi();
        } else {
            ((BaseActivity) host.getHostActivity()).hideSystemUi();
        }
    }

    @Override
    public void resume() {
        previewHelper.resumePlayback();
    }

    @Override
    public void pause() {
        previewHelper.pausePlayback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each configuration change restores the system UI first, then lets the helper adapt to
        // the new configuration.
        applyFullscreen(true);
        previewHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void destroy() {
        if (previewHelper != null) {
            previewHelper.release();
        }

    }

    public Context getContext() {
        return rootView.getContext();
    }

    private void connect() {

        // the standalone preview shows neither the minimize nor the full screen button
        rootView.findViewById(R.id.minimize_button).setVisibility(View.GONE);
        rootView.findViewById(R.id.video_full_screen).setVisibility(View.GONE);
        // The cast assumes the layout's secondary progress view is a SimpleProgressView. A
        // transparent color leaves that bar invisible.
        SimpleProgressView progressView = (SimpleProgressView) rootView.findViewById(R.id.video_secondary_progress);
        progressView.setProgressColor(Color.TRANSPARENT);
    }

    @Override
    public void close() {
        // This finishes the whole host activity, not just the fragment.
        host.getHostActivity().finish();
    }

    @Override
    public void showPreview(PreviewViewHelper.PreviewInfo info) {
        previewHelper.loadPreview(info, null, false);
    }


    @Override
    public void setFullscreen(boolean enable) {
        // Only the helper's layout is refreshed here. The system UI is changed solely through
        // applyFullscreen.
        previewHelper.refreshForFullScreen(enable);
    }
}
