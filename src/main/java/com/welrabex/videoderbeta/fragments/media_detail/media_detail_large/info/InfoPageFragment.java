/*
 * Hosts the info page of the large media detail screen. After the layout is inflated,
 * onViewCreated builds a MediaDetailInfoView from the parent fragment's presenter and then asks
 * that parent to attach its view controller. Every callback casts the parent fragment to
 * InfoPageListener, so any parent must implement it. With no parent fragment, no info view is
 * built, getDetailView returns null and a resume reloads nothing. The fragment acts as the info
 * view's host and its settings, and it destroys that view together with its own.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.InfoView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.MediaDetailInfoView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.MediaDetailLargePresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.MediaDetailLargeView;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.MediaDetailView;

public class InfoPageFragment extends Fragment implements InfoView.ViewHost, InfoView.Host, InfoView.HostSettings {

    public interface ParentHost{
        void onInfoViewCreated();
        void onInfoResumed();
        MediaDetailLargeView getPresenter();
        MediaDetailView getDetailView();
    }

    /**
     * The parent fragment as the info page sees it (MediaDetailFragment implements it).
     */
    public interface InfoPageListener {
        void attachViewController();
        void reloadContent();
        Activity getHostActivity();
        boolean isPaused();
        MediaDetailView getActiveViewController();
        MediaDetailLargePresenter getPresenter();
    }

    private InfoView infoView;

    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * The arguments bundle stays empty, and nothing is read back from it.
     */
    public static InfoPageFragment newInstance() {
        Bundle args = new Bundle();
        InfoPageFragment fragment = new InfoPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_detail_large_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if(getParentFragment() != null){
            // infoView is assigned before attachViewController runs, so getInfoView already
            // returns the new view during that call.
            MediaDetailLargeView detailLargeView = ((InfoPageListener) getParentFragment()).getPresenter();
            infoView = new MediaDetailInfoView(view, detailLargeView, this);
            ((InfoPageListener) getParentFragment()).attachViewController();
        }
    }

    @Override
    public MediaDetailView getDetailView() {
        // Null when the fragment has no parent fragment.
        return getParentFragment() != null ? ((InfoPageListener) getParentFragment()).getActiveViewController() : null;
    }

    @Override
    public void onDestroyView() {
        // Destroying and clearing the view here means getInfoView returns null until the next
        // onViewCreated builds a new one.
        if(infoView != null){
            infoView.destroy();
            infoView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent reloads content on every resume, not only the first one.
        if(getParentFragment() != null){
            ((InfoPageListener) getParentFragment()).reloadContent();
        }
    }

    @Override
    public InfoView.HostSettings getHostSettings() {
        return this;
    }

    /**
     * The scroll bubble is offered until the user has once scrolled the expanded detail.
     */
    @Override
    public boolean isScrollBubbleEnabled() {
        return !AppPreferences.isTaskDone("scrolled_media_detail_expanded");
    }

    public InfoView getInfoView() {
        return infoView;
    }
}
