/*
 * Swaps the content of R.id.fragment_container in the host's child fragment manager between a tab
 * container, the opened-windows list and history. showAction replaces the content without a back
 * stack entry and passes the action as "arg_action", which BrowserTabFragment reads once. The
 * windows and history screens are added to the back stack, so back returns to the previous
 * content. Each method does nothing when view is null, and an IllegalStateException from a commit
 * is printed and logged to Crashlytics instead of being thrown. The lifecycle hooks are empty.
 */
package com.welrabex.videoderbeta.fragments.browser.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.container.BrowserTabFragment;
import com.welrabex.videoderbeta.fragments.browser.history.HistoryFragment;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.tabs.TabsFragment;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.crashlytics.android.Crashlytics;

public class BrowserNavigatorImpl implements BrowserNavigator {
    /**
     * Used only as a null check before each transaction; host supplies the child fragment manager.
     */
    private View view;
    private BrowserView host;

    public BrowserNavigatorImpl(View view, BrowserView host) {
        this.view = view;
        this.host = host;
    }

    @Override
    public void showAction(String action) {
        try {
            if (view != null) {
                BrowserTabFragment frag = BrowserTabFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("arg_action", action);
                frag.setArguments(args);
                // Replacing without addToBackStack makes the tab container the base content, so
                // back does not return to the screen it replaced.
                host.getChildManager().beginTransaction().replace(R.id.fragment_container, frag, "FragmentWindowContainer").commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void showOpenedWindows() {
        try {
            if (view != null) {
                TabsFragment fragment = TabsFragment.newInstance();
                // Added to the back stack so that back restores the content it replaced.
                host.getChildManager().beginTransaction().replace(R.id.fragment_container, fragment, "FragmentOpenedWindows").addToBackStack(null).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void showHistory() {
        try {
            if (view != null) {
                HistoryFragment fragment = HistoryFragment.newInstance();
                // The first two animations play when this screen replaces the content, and the
                // last two when back pops it.
                host.getChildManager().beginTransaction()
                        .setCustomAnimations(R.anim.rep_enter, R.anim.rep_exit, R.anim.pop_enter, R.anim.pop_exit)
                        .replace(R.id.fragment_container, fragment, "FragmentBrowserHistory")
                        .addToBackStack(null).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    @Override
    public Fragment getCurrentFragment() {
        if (view != null) {
            return host.getChildManager().findFragmentById(R.id.fragment_container);
        }
        return null;
    }

    @Override
    public int count() {
        Fragment current = getCurrentFragment();
        // A BrowserTabFragment reports its toolbar's count; any child that does not implement
        // CountProvider gives 0.
        if (current != null && current instanceof CountProvider) {
            return ((CountProvider) current).count();
        }
        return 0;
    }
}
