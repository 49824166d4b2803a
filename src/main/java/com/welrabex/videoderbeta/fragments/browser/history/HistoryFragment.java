/*
 * Hosts the browser history screen inside a parent BrowserFragment and forwards each lifecycle
 * step, back press and host query to one BrowserPresenterImpl created in onCreate. The presenter
 * outlives individual views: onCreateView attaches a fresh view wrapper, onViewCreated lets the
 * presenter fill it, and onDestroyView detaches it before onDestroy tears the presenter down.
 * Through PresenterHost the presenter reaches the parent browser's presenter and the hosting
 * activity, and CountProvider exposes the tab bar height.
 */
package com.welrabex.videoderbeta.fragments.browser.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.history.presenter.BrowserPresenter;
import com.welrabex.videoderbeta.fragments.browser.history.presenter.BrowserPresenterImpl;
import com.welrabex.videoderbeta.fragments.browser.history.view.BrowserViewImpl;
import com.welrabex.videoderbeta.fragments.browser.BrowserFragment;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserView;
import com.welrabex.videoderbeta.utils.CountProvider;

public class HistoryFragment extends Fragment implements BrowserPresenterImpl.PresenterHost,CountProvider{
    private BrowserPresenter presenter;

    public static HistoryFragment newInstance(){
        HistoryFragment fragment=new HistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter=new BrowserPresenterImpl(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view= inflater.inflate(R.layout.fragment_browser_history,container,false);
        // A new view wrapper is attached on every inflate; the presenter keeps its entries across
        // views and releases its model in onDestroy.
        presenter.attachView(new BrowserViewImpl(view,presenter));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        presenter.onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        // The presenter pauses before the framework's own pause work runs, while the fragment is
        // still fully resumed.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaching first means the presenter stops touching the view before the framework
        // releases it.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Returns whether the presenter consumed the back press, so the host can fall back to its
     * default navigation when this is false.
     */
    public boolean onBackPressed(){
        return presenter.onBackPressed();
    }

    @Override
    public BrowserView getBrowserView() {
        // Returns null when the fragment is not nested in a BrowserFragment, so callers must
        // handle a missing browser view.
        if(getParentFragment()!=null&&getParentFragment() instanceof BrowserFragment)
            return((BrowserFragment)getParentFragment()).getPresenter();
        else return null;
    }

    @Override
    public int count() {
        // getDimension yields pixels as a float and the cast truncates, so 48.7 becomes 48; before
        // the fragment is attached there is no context and the count is 0.
        return getContext()==null?0:(int)getContext().getResources()
                .getDimension(R.dimen.tab_layout_height);
    }

    @Override
    public MainView getMainView() {
        // The hosting activity must implement MainView or this cast throws ClassCastException;
        // when the fragment is detached the context is null and so is the result.
        return(MainView)getContext();
    }
}
