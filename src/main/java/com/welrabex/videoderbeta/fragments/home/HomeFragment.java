/*
 * Hosts the home screen. onCreate creates a HomePresenter, and onViewCreated wraps the inflated
 * layout in a HomeToolbarController and binds it to the presenter as its view. Resume and pause
 * calls go to both of them, view first. Feed children and count callers get tab state through the
 * view, with fixed defaults once the view is gone. The toolbar controller sets the pager adapter
 * through the callbacks object, and refreshFeeds walks its pages. Ad data passed in by feeds is
 * kept by the presenter and released only in onDestroy.
 */
package com.welrabex.videoderbeta.fragments.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.controls.HomePagerAdapter;
import com.welrabex.videoderbeta.fragments.home.controls.HomeToolbarController;
import com.welrabex.videoderbeta.fragments.home.controls.HomeView;
import com.welrabex.videoderbeta.fragments.home.controls.ToolbarListener;
import com.welrabex.videoderbeta.fragments.home.feed.HomeFeedFragment;
import com.welrabex.videoderbeta.fragments.home.presenter.HomeController;
import com.welrabex.videoderbeta.fragments.home.presenter.HomePresenter;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.List;

public class HomeFragment extends Fragment implements HomeFeedFragment.FeedHost, CountProvider {

    private HomeController presenter;

    private Handler handler = new Handler(Looper.getMainLooper());
    private HomeView view;

    private HomePagerAdapter pagerAdapter;

    /**
     * Gives the toolbar controller the activity, this fragment, and read and write access to the
     * pager adapter. setAdapter is the only place in this class that assigns pagerAdapter.
     * getActivity casts, so the host activity must be an AppCompatActivity.
     */
    private HomeToolbarController.HomeToolbarHost callbacks = new HomeToolbarController.HomeToolbarHost() {
        @Override
        public AppCompatActivity getActivity() {
            return (AppCompatActivity) HomeFragment.this.getActivity();
        }

        @Override
        public Fragment getFragment() {
            return HomeFragment.this;
        }

        @Override
        public HomePagerAdapter getAdapter() {
            return pagerAdapter;
        }

        @Override
        public void setAdapter(HomePagerAdapter adapter) {
            pagerAdapter = adapter;
        }
    };

    /**
     * The arguments bundle is empty, so the fragment carries no creation state.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();


        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setAd(BaseAd ad) {
        // The presenter exists only after onCreate, so feeds must not call this before then.
        presenter.setAdData(ad);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HomePresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup top, @Nullable Bundle state) {

        // The counter rises each time the view is inflated, which includes returning from the back
        // stack.
        AppPreferences.incrementHomeFragOnResumeCount();
        return inflater.inflate(R.layout.fragment_home, top, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller must exist before setView, because the presenter pushes state to whatever
        // view it is given.
        this.view = new HomeToolbarController(presenter, view, callbacks);
        this.presenter.setView(this.view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the view makes getTabFragment, getTabIndex, showFirstTab and count return their
        // defaults. The presenter is paused again and then detached.
        this.view = null;
        this.presenter.onPause();
        this.presenter.setView(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // No null check is needed here, because the fragment lifecycle runs onResume only after
        // onViewCreated has set the view.
        view.onFragmentResumed();

        this.presenter.onFragmentShown();
        this.presenter.onResume();
    }

    @Override
    public void onPause() {
        // The view is paused before the presenter, and both before super.onPause.
        this.view.onFragmentPaused();
        this.presenter.onPause();
        super.onPause();
    }

    @Override
    public ToolbarListener getTabFragment() {

        if (view != null) {
            return view.getScrollListener();
        }
        // Callers get null while no view exists.
        return null;
    }

    @Override
    public int getTabIndex() {
        if (view != null) {
            return view.getCurrentPage();
        }
        // -1 means there is no view, so no page is selected.
        return -1;
    }

    public boolean showFirstTab() {
        if (view != null) {
            return view.showFirstTab();
        }
        return false;
    }

    @Override
    public boolean isTabVisible() {
        // The result depends only on whether the presenter holds ad data, not on the view.
        return presenter.hasAdData();
    }

    /**
     * Clears every page the adapter reports. Nothing happens until the toolbar controller has set
     * an adapter. An exception from one page, such as a failed cast, is swallowed so the loop goes
     * on to the next index.
     */
    public void refreshFeeds() {

        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                try {
                    HomeFeedFragment frag = (HomeFeedFragment) pagerAdapter.getFragmentAt(i);

                    if (frag != null) {
                        frag.clearFeed();
                    }

                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Calls loadIfNeeded on each HomeFeedFragment attached to the child fragment manager, not on
     * each adapter page. A null or empty list is skipped, and any exception ends the pass without
     * being reported.
     */
    public void pauseFeeds() {
        try {
            List<Fragment> fragments = getChildFragmentManager().getFragments();

            if (!VideoderUtils.isNullOrEmpty(fragments)) {

                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);

                    if (fragment != null && fragment instanceof HomeFeedFragment) {
                       ((HomeFeedFragment) fragment).loadIfNeeded();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad is released here rather than in onDestroyView, so it outlives view re-creation.
        presenter.releaseAd();
    }

    @Override
    public int count() {
        // Returns 0 while no view exists.
        return view == null ? 0 : view.count();
    }
}
