/*
 * Hosts a compact media-detail sheet. `newInstance` stores a `MediaDetailResult` in the arguments,
 * `onCreate` reads it back and builds the presenter, and `onViewCreated` wraps the inflated layout
 * in a `MiniDetailViewImpl` that is attached to that presenter. The presenter lives longer than
 * any one view: `onDestroyView` detaches it by passing null, and `onDestroy` releases it. Resume
 * and pause go to the view first and then to the presenter. As the view's callback, the fragment
 * collapses the sheet on back press and, on dismiss, removes itself from the fragment manager that
 * owns it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.Updatable;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.presenter.MediaDetailMiniPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.presenter.MediaDetailMiniPresenterImpl;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.view.MiniDetailView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.view.MiniDetailViewImpl;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.crashlytics.android.Crashlytics;

public class MediaDetailMiniFragment extends Fragment implements MiniDetailView.Callback {

    /**
     * Null before `onViewCreated` and after `onDestroyView`, so every use here checks it first.
     */
    @Nullable
    private MiniDetailView view;

    private MediaDetailMiniPresenter presenter;
    /**
     * Set by the first call to `isAttached` and never cleared, so only that first call collapses
     * the sheet.
     */
    private boolean backPressHandled = false;

    @Override
    @Nullable
    public Activity getHostActivity(){
        return super.getActivity();
    }

    public static MediaDetailMiniFragment newInstance(MediaDetailResult result) {
        Bundle args = new Bundle();
        // The key must match the one read back in `onCreate`, or the presenter is built from a
        // null result.
        args.putParcelable("agr_argument", result);
        MediaDetailMiniFragment fragment = new MediaDetailMiniFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the presenter receives a null result.
        MediaDetailResult result = getArguments() != null ?(MediaDetailResult) getArguments().getParcelable("agr_argument") : null;
        presenter = new MediaDetailMiniPresenterImpl(result);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_detail_mini, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.view = new MiniDetailViewImpl(view, presenter, this);
        // On attach, the presenter replays media, tasks and an ad it already holds into this new
        // view.
        presenter.attachView(this.view);
    }

    @Override
    public void onDestroyView() {
        view = null;
        // Passing null makes the presenter destroy its shown ad, detach its adapter and release
        // its ad loader.
        presenter.attachView(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if(view != null){
            view.onResume();
        }
        // The presenter schedules its detail and ad loads 600 ms later through the view, so
        // nothing loads while no view is attached.
        presenter.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if(view != null){
            view.onPause();
        }
        // Pausing resets the detail presenter and releases the ad loader, so the next resume can
        // start loading again.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(presenter != null){
            presenter.release();
        }
        super.onDestroy();
    }

    public void reload(){
        presenter.refreshTasks();
    }

    @Override
    public boolean isAttached() {
        // Every call returns true. Only the first one collapses the sheet, and later calls do
        // nothing more.
        if(backPressHandled){
            return true;
        }

        if(view != null){
            view.collapseSheet();
        }
        backPressHandled = true;
        return true;
    }

    @Override
    public void onDismiss() {
        try {
            getMainView().onMiniDetailVisibilityChanged(false);

            FragmentManager manager = null;
            Updatable toUpdate = null;
            // A nested fragment is removed through its parent's child manager. Otherwise the
            // activity's manager is used, and an activity that is `Updatable` gets `setupWindow`
            // after the removal is committed.
            if (getParentFragment() != null) {
                manager = getParentFragment().getChildFragmentManager();
            } else {
                manager = getActivity().getSupportFragmentManager();
                if(getActivity() instanceof Updatable){
                    toUpdate = (Updatable) getActivity();
                }
            }
            if (manager != null) {
                manager.beginTransaction().remove(this).commit();
            }
            if(toUpdate != null){
                toUpdate.setupWindow();
            }
            getMainView().hideKeyboard();
            getMainView().onMiniDetailVisibilityChanged(false);
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns null when there is no context or when the context does not implement `MainView`.
     */
    private MainView getMainView() {
        if (getContext() != null && getContext() instanceof MainView) {
            return (MainView) getContext();
        } else {
            return null;
        }
    }

    /**
     * True once the view is gone or the sheet is collapsed.
     */
    public boolean canNavigateAway() {
        return view == null || view.isSheetCollapsed();
    }

    public void stopLoading(){
        if(view != null){
            view.collapseSheet();
        }
    }

    public MediaDetailResult getMediaDetailResult(){
        return presenter.getMediaDetailResult();
    }
}
