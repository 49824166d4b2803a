/*
 * Hosts one page of a channel's tabbed uploader screen. The fragment unpacks a channel tab and
 * page index from its arguments and builds a presenter from them in onCreate. Once the view
 * exists, it wraps the inflated layout in a page view and attaches that view to the presenter.
 * Lifecycle events go to the presenter: state save and restore, pause, resume, and ad release on
 * destroy. The page view reaches the parent fragment through a PageHost that forwards header,
 * current-page, media-info and item queries up to ParentCallback.
 */
package com.welrabex.videoderbeta.fragments.uploader.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.uploader.channel.HeaderVisibility;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.PagePresenter;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.UploaderPagePresenter;
import com.welrabex.videoderbeta.fragments.uploader.page.view.UploaderPageView;
import com.welrabex.videoderbeta.fragments.uploader.page.view.UploaderPageViewImpl;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;

public class UploaderPageFragment extends Fragment
{
    private UploaderPagePresenter presenter;
    private UploaderPageView view;

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static UploaderPageFragment newInstance(ChannelTab tab, int pageIndex)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_channel_tab", tab);
        bundle.putInt("arg_index", pageIndex);
        UploaderPageFragment fragment = new UploaderPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments the presenter is built with a null tab and page index 0.
        ChannelTab tab = null;
        int index = 0;

        if(getArguments() != null)
        {
            tab = getArguments().getParcelable("arg_channel_tab");
            index = getArguments().getInt("arg_index");
        }

        presenter = new UploaderPagePresenter(tab, index);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_uploader_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // State is restored into the presenter before any view is built and attached, so
        // restoration happens while the presenter has no view.
        presenter.restoreState(savedInstanceState);
        this.view = new UploaderPageViewImpl(presenter, view, callback);
        presenter.attachView(this.view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    /**
     * Handed to the page view as its link to this fragment and its parent. The queries that check
     * for a parent fall back to -1, false or doing nothing when this fragment has no parent
     * fragment.
     */
    private UploaderPageView.PageHost callback = new UploaderPageView.PageHost()
    {
        @Override
        public Activity getActivity()
        {
            return getAppCompatActivity();
        }

        public AppCompatActivity getAppCompatActivity()
        {
            return (AppCompatActivity) UploaderPageFragment.this.getActivity();
        }

        @Override
        public HeaderVisibility getSheetController()
        {
            return UploaderPageFragment.this.getParentCallback().getHeaderVisibility();
        }

        @Override
        public Fragment getHostFragment()
        {
            return UploaderPageFragment.this;
        }

        @Override
        public int getCurrentPage()
        {
            if(getParentCallback() != null) return getParentCallback().getCurrentPage();
            return -1;
        }

        @Override
        public void setMediaInfo(BaseAd info)
        {
            if(getParentCallback() != null) getParentCallback().setMediaInfo(info);
        }

        @Override
        public boolean hasItems()
        {
            if(getParentCallback() != null) return getParentCallback().hasItems();
            return false;
        }
    };

    /**
     * The parent fragment must implement ParentCallback, otherwise the cast throws
     * ClassCastException. With no parent fragment this returns null.
     */
    private ParentCallback getParentCallback()
    {
        return (ParentCallback) getParentFragment();
    }

    @Override
    public void onDestroyView()
    {
        // The view reference is dropped and the presenter detached before super, so the presenter
        // keeps no link to a destroyed view.
        view = null;
        presenter.attachView(null);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        presenter.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Ads are released after super, and only if onCreate has built a presenter.
        if(presenter != null) presenter.releaseAds();
    }

    public interface ParentCallback
    {
        void setCurrentTab(int index, boolean smoothScroll);
        ChannelDetails getChannelDetails();
        HeaderVisibility getHeaderVisibility();
        void setMediaInfo(BaseAd info);
        int getCurrentPage();
        boolean hasItems();
    }

    public void refresh()
    {
        presenter.onRefresh();
    }

    /**
     * Returns null before onViewCreated and after onDestroyView.
     */
    public UploaderPageView getPageView()
    {
        return view;
    }
}
