/*
 * Hosts the search screen. The query travels in the fragment arguments and is read in onCreate to
 * build a SearchPresenter, which is bound to a SearchViewImpl once the layout exists. Lifecycle
 * calls are forwarded in pairs: the view is attached in onViewCreated and detached in
 * onDestroyView, and the download badge and the presenter are paused and resumed together. Ads are
 * released in onDestroy. The fragment also hands ad views its host activity and reports the view's
 * item count.
 */
package com.welrabex.videoderbeta.fragments.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.search.presenter.SearchListPresenter;
import com.welrabex.videoderbeta.fragments.search.presenter.SearchPresenter;
import com.welrabex.videoderbeta.fragments.search.view.SearchView;
import com.welrabex.videoderbeta.fragments.search.view.SearchViewImpl;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public class SearchFragment extends Fragment implements FeedAdView.ActivityProvider, CountProvider {

    private SearchView screen;
    private SearchListPresenter listPresenter;

    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Android recreates fragments through this empty public constructor, so the query must be
     * passed with newInstance and not through a constructor.
     */
    public SearchFragment() {
    }

    public static SearchFragment newInstance(final String query) {
        final SearchFragment fragment = new SearchFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("arg_search_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = null;
        if (getArguments() != null) {
            query = getArguments().getString("arg_search_query");
        }
        // Sign-in state is read only once here, so it stays fixed for the lifetime of this
        // presenter.
        listPresenter = new SearchPresenter(query, VideoderUtils.isYouTubeSignedIn(getContext()));
    }


    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        screen = new SearchViewImpl(view, listPresenter, this);
        listPresenter.attachView(screen);
    }

    public void setQuery(final String query) {
        final Bundle bundle = getArguments();
        // Requires arguments to be set, as newInstance does. Storing the query there lets a
        // recreated fragment rebuild its presenter with the latest query.
        bundle.putString("arg_search_query", query);
        listPresenter.onQueryChanged(query);
    }

    @Override
    public void onDestroyView() {
        screen = null;
        // The presenter outlives the view, so detaching drops its reference to views that are
        // being destroyed.
        listPresenter.attachView(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        screen.unregisterDownloadBadge();
        listPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        screen.registerDownloadBadge();
        listPresenter.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listPresenter != null)
            listPresenter.releaseAds();
    }

    @Override
    public int count() {
        // Returns 0 before onViewCreated and after onDestroyView, when no view exists.
        return screen == null ? 0 : screen.count();
    }
}
