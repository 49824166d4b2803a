/*
 * Hosts one feed tab inside a parent fragment: onCreate builds a HomeFeedPresenter from the tab
 * and pager index stored by newInstance, and onViewCreated restores presenter state, wraps the
 * inflated layout in a FeedViewImpl and attaches it. onDestroyView detaches the view again. The
 * viewCallbacks object lets the view reach the host activity and, through getFeedHost, the parent
 * fragment when it implements FeedHost, with fixed fallbacks otherwise. Public methods forward
 * either to the view, doing nothing while no view exists, or to the presenter, which is set in
 * onCreate and must exist before any later lifecycle call.
 */
package com.welrabex.videoderbeta.fragments.home.feed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.controls.ToolbarListener;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.FeedPresenter;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.HomeFeedPresenter;
import com.welrabex.videoderbeta.fragments.home.feed.view.FeedView;
import com.welrabex.videoderbeta.fragments.home.feed.view.FeedViewImpl;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public class HomeFeedFragment extends Fragment {

    /**
     * Created in onCreate and kept until the fragment is destroyed, so it outlives each view.
     */
    private FeedPresenter interactor;
    /**
     * Non-null only between onViewCreated and onDestroyView, which is why every public view call
     * checks it.
     */
    private FeedView view;

    /**
     * Handed to FeedViewImpl; each answer that needs the parent fragment falls back to null, -1 or
     * false when that parent is not a FeedHost.
     */
    private final FeedView.FeedState viewCallbacks = new FeedView.FeedState() {
        @Override
        public Activity getActivity() {
            return getAppCompatActivity();
        }

        public AppCompatActivity getAppCompatActivity() {
            // Casts the host activity, so the fragment must sit in an AppCompatActivity or this
            // throws ClassCastException.
            return (AppCompatActivity) HomeFeedFragment.this.getActivity();
        }

        @Override
        public int getLastVisiblePosition() {
            return interactor.getPosition();
        }

        @Override
        public ToolbarListener getFeedPresenter() {
            if (getFeedHost() != null) {
                return getFeedHost().getTabFragment();
            }
            return null;
        }

        @Override
        public int getItemCount() {
            if (getFeedHost() != null) {
                return getFeedHost().getTabIndex();
            }
            return -1;
        }

        @Override
        public void onAdFetched(BaseAd ad) {
            if (getFeedHost() != null) {
                getFeedHost().setAd(ad);
            }
        }

        @Override
        public boolean isLoading() {
            if (getFeedHost() != null) {
                return getFeedHost().isTabVisible();
            }
            return false;
        }
    };

    /**
     * The argument keys must match the ones read in onCreate, and they survive fragment
     * recreation, unlike constructor values.
     */
    public static Fragment newInstance(@NonNull HomeTab tab, int index) {
        Fragment fragment = new HomeFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_home_tab", tab);
        bundle.putInt("arg_fragment_index_in_pager", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void refresh() {
        if (view != null) {
            view.showTooltip();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeTab tab = null;
        int index = 0;
        Bundle bundle = getArguments();
        // Without arguments the presenter gets a null tab and index 0.
        if (bundle != null) {
            tab = bundle.getParcelable("arg_home_tab");
            index = bundle.getInt("arg_fragment_index_in_pager", 0);
        }
        interactor = new HomeFeedPresenter(tab ,index);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_feed, container , false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presenter state is restored before the view is built and attached to it.
        interactor.restoreState(savedInstanceState);
        this.view = new FeedViewImpl(interactor, view, viewCallbacks);
        interactor.attachView(this.view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        interactor.saveState(outState);
    }

    public int getCurrentPosition() {
        if (view != null) {
            return view.getLoadedCount();
        }
        return 0;
    }

    public void scrollToPosition(int position, boolean animate) {
        if (view != null) {
            view.scrollToPosition(position, animate);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before detaching, so public methods called afterward skip the dead view instead
        // of touching it.
        view = null;
        interactor.attachView(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ads are released only here and not with the view, since the presenter outlives each
        // view.
        if (interactor != null) {
            interactor.releaseAds();
        }
    }


    @Override
    public void onPause() {
        interactor.onFragmentPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        interactor.onFragmentResumed();
        super.onResume();
    }

    @Nullable
    private FeedHost getFeedHost() {
        // instanceof is false for null, so no parent and a parent that is not a FeedHost both
        // yield null.
        if (getParentFragment() != null && getParentFragment() instanceof FeedHost) {
            return (FeedHost) getParentFragment();
        }
        return null;
    }

    public interface FeedHost {
        void setAd(BaseAd ad);
        ToolbarListener getTabFragment();
        int getTabIndex();
        boolean isTabVisible();
    }

    public void forceRefresh() {
        interactor.refresh();
        // Called for the tab the home pager settles on: its ads may now be asked for.
        interactor.setActive(true);
    }

    public void setRefreshing(boolean enabled) {
        if (view != null) {
            view.setRefreshEnabled(enabled);
        }
    }

    public void clearFeed() {
        if (interactor != null) {
            interactor.getAdapter().clearItems(false);
        }
    }

    public void loadIfNeeded() {
        // Tab type 3 is the home feed
        if (interactor.getHomeTab() != null && interactor.getHomeTab().getType() == 3) {
            interactor.reloadAdIfDue();
        }
    }
}
