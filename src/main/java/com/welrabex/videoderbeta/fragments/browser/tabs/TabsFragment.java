/*
 * Hosts the tab strip. It creates a TabsPresenterImpl in onCreate, inflates the layout and
 * attaches a BottomTabsView in onCreateView, and passes the pause, resume, destroy-view and
 * destroy callbacks to the presenter. As TabsHost it finds the tab manager through a parent
 * BrowserFragment and treats its context as a MainView. As CountProvider it reports the theme's
 * action bar size. onCreate must run first, because onCreateView uses the presenter it creates.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.BrowserFragment;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserPresenter;
import com.welrabex.videoderbeta.fragments.browser.tabs.presenter.TabsPresenter;
import com.welrabex.videoderbeta.fragments.browser.tabs.presenter.TabsPresenterImpl;
import com.welrabex.videoderbeta.fragments.browser.tabs.view.BottomTabsView;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.kabouzeid.appthemehelper.util.ATHUtil;

public class TabsFragment extends Fragment implements TabsPresenter.TabsHost, CountProvider {
    private TabsPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor calls getTabManager at once, so the tab list is taken from
        // the parent BrowserFragment here; without such a parent it starts empty.
        presenter = new TabsPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs_display, container, false);
        presenter.attachView(new BottomTabsView(v, presenter));
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onPause() {
        // On pause, destroy-view and destroy the presenter runs before super; on resume it runs
        // after super.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public BrowserPresenter getTabManager() {
        // Null unless the parent fragment is a BrowserFragment, whose presenter is then cast to
        // BrowserPresenter; callers in the presenter check for null.
        return getParentFragment() == null || !(getParentFragment() instanceof BrowserFragment) ? null : (BrowserPresenter) ((BrowserFragment)getParentFragment()).getPresenter();
    }

    @Override
    public MainView getHostActivity() {
        // Null before attachment; once attached, a context that is not a MainView throws
        // ClassCastException.
        return (MainView) getContext();
    }

    public static TabsFragment newInstance(){
        return new TabsFragment();
    }

    public TabsPresenter getPresenter() {
        return presenter;
    }

    public boolean isTabsEnabled(){
        // Always false.
        return false;
    }

    @Override public int count() {
        // Size in pixels resolved from the actionBarSize attribute, or 0 when the fragment has no
        // context.
        return getContext() == null ? 0 : ATHUtil.resolveDimension(getContext(), R.attr.actionBarSize);
    }
}
