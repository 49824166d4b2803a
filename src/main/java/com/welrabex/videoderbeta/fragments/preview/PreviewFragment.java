/*
 * Shows one preview player in a fragment. newInstance stores a PreviewInfo in the arguments,
 * onCreate builds a PreviewPresenter from it, and onViewCreated wraps the layout in a
 * PreviewViewImpl and attaches it, which starts loading the preview at once. Lifecycle,
 * configuration and fullscreen calls reach the view only while it exists. The paused flag is
 * exposed through Host so the player can query it.
 */
package com.welrabex.videoderbeta.fragments.preview;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preview.model.PreviewController;
import com.welrabex.videoderbeta.fragments.preview.model.PreviewPresenter;
import com.welrabex.videoderbeta.fragments.preview.view.PreviewView;
import com.welrabex.videoderbeta.fragments.preview.view.PreviewViewImpl;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;

public class PreviewFragment extends Fragment implements PreviewView.Host {

    private static final String ARG_PREVIEW_INFO = "arg_preview_info";

    private PreviewController controller;
    private PreviewView view;

    /**
     * True from onPause until the next onResume, and false before the first pause.
     */
    private boolean paused = false;

    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    public static PreviewFragment newInstance(@NonNull PreviewViewHelper.PreviewInfo previewInfo) {

        Bundle args = new Bundle();
        args.putParcelable(ARG_PREVIEW_INFO, previewInfo);

        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Arguments come from newInstance. Without them no controller is built, yet onViewCreated
        // still needs one.
        if (args != null) {

            PreviewViewHelper.PreviewInfo info = args.getParcelable(ARG_PREVIEW_INFO);
            this.controller = new PreviewPresenter(info);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup top, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_video_player, top, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = new PreviewViewImpl(view, controller, this);
        controller.attachView(this.view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copies the new orientation into the resources' configuration before the view reacts, so
        // code that reads getResources().getConfiguration() sees the new orientation.
        getResources().getConfiguration().orientation = newConfig.orientation;

        if (view != null) {
            view.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onResume() {

        if (view != null) {
            view.resume();
        }
        // The flag clears only after view.resume runs, so isPaused still reports true during that
        // call.
        paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {

        if (view != null) {
            view.pause();
        }
        paused = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            view.destroy();
        }
        // After this, setFullscreen and onConfigurationChanged do nothing. Detaching also drops
        // the presenter's reference to the destroyed view.
        view = null;
        this.controller.attachView(null);
        super.onDestroyView();
    }

    public void setFullscreen(boolean enable) {
        if (view != null) {
            view.setFullscreen(enable);
        }

    }

}
