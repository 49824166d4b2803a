/*
 * Shows one uploader's channel screen. The Uploader given to newInstance travels in the arguments
 * bundle, onCreate passes it to a new UploaderPresenterImpl, and onViewCreated builds a
 * ChannelFragmentView and attaches it to that presenter. Lifecycle calls are forwarded in a fixed
 * order: the view is detached in onDestroyView, pause and resume drive both the download badge and
 * the presenter, and the presenter is destroyed last. The ParentCallback and CountProvider answers
 * delegate either to the view, which is null between onDestroyView and the next onViewCreated, or
 * to the presenter, which lives as long as the fragment.
 */
package com.welrabex.videoderbeta.fragments.uploader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.uploader.presenter.UploaderPresenter;
import com.welrabex.videoderbeta.fragments.uploader.presenter.UploaderPresenterImpl;
import com.welrabex.videoderbeta.fragments.uploader.channel.ChannelFragmentView;
import com.welrabex.videoderbeta.fragments.uploader.channel.ChannelView;
import com.welrabex.videoderbeta.fragments.uploader.channel.HeaderVisibility;
import com.welrabex.videoderbeta.fragments.uploader.page.UploaderPageFragment;
import com.welrabex.videoderbeta.utils.CountProvider;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.model.Uploader;

public class UploaderFragment extends Fragment implements UploaderPageFragment.ParentCallback, CountProvider {

    private ChannelView channelView;
    private UploaderPresenter presenter;

    /**
     * Gives the channel view the activity and this fragment on demand; getHostActivity returns
     * null while the fragment is detached and throws ClassCastException if the activity is not an
     * AppCompatActivity.
     */
    private ChannelView.Host host = new ChannelView.Host() {

        @Override
        public AppCompatActivity getHostActivity() {
            return (AppCompatActivity) getActivity();
        }

        @Override
        public Fragment getHostFragment() {
            return UploaderFragment.this;
        }
    };

    /**
     * Android re-creates fragments through this public no-argument constructor, so state must come
     * from the arguments bundle rather than constructor parameters.
     */
    public UploaderFragment() {

    }

    /**
     * Arguments survive re-creation, so the uploader is stored under "arg_uploader", the same key
     * that onCreate and getUploader read back.
     */
    public static UploaderFragment newInstance(Uploader uploader) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_uploader", uploader);
        UploaderFragment fragment = new UploaderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uploader uploader = getArguments() != null ? (Uploader) getArguments().getParcelable("arg_uploader") : null;
        presenter = new UploaderPresenterImpl(uploader);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uploader, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter outlives each view hierarchy, so every new hierarchy gets a fresh
        // ChannelFragmentView attached to the same presenter and its cached loader state.
        channelView = new ChannelFragmentView(view, presenter, host);
        presenter.setView(channelView);
    }

    @Override
    public void onDestroyView() {
        // With channelView cleared, the null-checked delegates below fall back to null, -1 or 0
        // until the next onViewCreated.
        channelView = null;
        presenter.setView(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        channelView.unregisterDownloadBadge();
        // presenter.pause releases the loader and records the selected tab so that resume can
        // restore it.
        presenter.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        channelView.registerDownloadBadge();
        // presenter.resume either redisplays cached tabs or starts a load.
        presenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public HeaderVisibility getHeaderVisibility() {
        return channelView != null ? channelView.getHeaderController() : null;
    }

    public Uploader getUploader() {
        return getArguments().getParcelable("arg_uploader");
    }

    @Override
    public ChannelDetails getChannelDetails() {
        return presenter.getChannel();
    }

    @Override
    public void setCurrentTab(int index, boolean smoothScroll) {
        if (channelView != null) {
            channelView.setCurrentTab(index, smoothScroll);
        }
    }

    @Override
    public int getCurrentPage() {
        // -1 means there is no view and so no selected tab.
        return channelView != null ? channelView.getSelectedTabIndex() : -1;
    }

    @Override
    public void setMediaInfo(BaseAd ad) {
        presenter.setAd(ad);
    }

    @Override
    public boolean hasItems() {
        // Reports whether an ad has been set, not whether the channel has content.
        return presenter.hasAd();
    }

    @Override
    public int count() {
        return channelView == null ? 0 : channelView.count();
    }
}
