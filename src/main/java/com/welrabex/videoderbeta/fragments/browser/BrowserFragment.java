/*
 * Hosts the browser screen in a fragment. The factory methods pack either a URL or a new-tab flag
 * into the arguments. onCreate splits any trailing action marker out of that URL and hands the
 * action, URL and flag to a BrowserPresenter. onCreateView then gives the presenter a navigator
 * bound to the inflated container, after which each lifecycle callback is forwarded to the
 * presenter.
 */
package com.welrabex.videoderbeta.fragments.browser;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.navigation.BrowserNavigator;
import com.welrabex.videoderbeta.fragments.browser.navigation.BrowserNavigatorImpl;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserPresenter;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserView.BrowserViewHost;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.crashlytics.android.Crashlytics;

public class BrowserFragment extends Fragment implements BrowserViewHost, CountProvider {

    private BrowserView presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the arguments are read below, so the presenter gets the URL with
        // the marker stripped and the action taken from it.
        extractSmuggledAction();
        String action = "", url = "";
        boolean switchToNewTab = false;
        if(getArguments() != null){
            action = getArguments().getString("arg_action", "");
            url =  getArguments().getString("arg_url", "");
            switchToNewTab = getArguments().getBoolean("arg_switch_to_new_tab", false);
        }
        // The presenter is built in onCreate, so it already exists when onCreateView attaches the
        // navigator to it.
        this.presenter = new BrowserPresenter(this, action, url, switchToNewTab);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_fragment_container, container, false);
        // The navigator wraps this freshly inflated view, and count reports 0 until this line has
        // run.
        presenter.setNavigator(new BrowserNavigatorImpl(view, presenter));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.release();
    }

    @Override
    public void onPause() {
        // Teardown callbacks reach the presenter before the superclass, and onResume reaches it
        // after the superclass.
        this.presenter.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.resume();
    }

    @Override
    public void onDestroyView() {
        this.presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.presenter.destroy();
        super.onDestroy();
    }

    /**
     * Splits at the last "#SMUGGLED_ACTION" marker. For "page#SMUGGLED_ACTIONplay", the arguments
     * end with arg_url "page" and arg_action "play". Without a marker the URL is written back
     * unchanged, and a missing arg_url is stored as "". It reads getArguments directly, so
     * arguments must already be set, as both factories do.
     */
    private void extractSmuggledAction() {
        final Bundle arguments = getArguments();
        String url = arguments.getString("arg_url", "");
        if(url != null) {
            int index = url.lastIndexOf("#SMUGGLED_ACTION");
            if (index != -1) {
                final String action = url.substring(index + "#SMUGGLED_ACTION".length());
                url = url.substring(0, index);
                arguments.putString("arg_action", action);
            }
        }
        arguments.putString("arg_url", url);
    }

    /**
     * Only the flag is stored, so onCreate reads the URL as "" and the action as "".
     */
    public static BrowserFragment newInstanceSwitchToNewTab(boolean switchToNewTab) {
        BrowserFragment fragment = new BrowserFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("arg_switch_to_new_tab", switchToNewTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static BrowserFragment newInstance(String url) {
        BrowserFragment fragment = new BrowserFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("arg_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public BrowserView getPresenter() {
        return presenter;
    }

    @Override
    public MainView getMainController() {
        // The cast requires the host activity to implement MainView, otherwise it throws
        // ClassCastException.
        return (MainView) getActivity();
    }

    @Override
    public void closeBrowser() {
        try {
            // The pop is skipped once the fragment is detached, and any exception from
            // popBackStackImmediate is printed and logged rather than rethrown.
            if(getActivity() == null || !isAdded())
                return;
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public int count() {
        // The navigator is null before onCreateView sets it, and the count is 0 in that case.
        BrowserNavigator navigator = this.presenter.getNavigator();
        return navigator == null ? 0 : navigator.count();
    }
}
