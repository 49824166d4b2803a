/*
 * Hosts one browser toolbar screen and hands its lifecycle to a BrowserTabPresenter. The presenter
 * is built in onCreate and lives until onDestroy. The toolbar view is attached in onCreateView and
 * cleared in onDestroyView, so the presenter outlives any recreated view. The fragment gives the
 * presenter its context, activity and browser host. It also reads a one-time "arg_action" argument
 * that can open the tab menu.
 */
package com.welrabex.videoderbeta.fragments.browser.container;

import android.app.Activity;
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
import com.welrabex.videoderbeta.fragments.browser.container.presenter.BrowserController;
import com.welrabex.videoderbeta.fragments.browser.container.presenter.BrowserTabPresenter;
import com.welrabex.videoderbeta.fragments.browser.toolbar.BrowserToolbar;
import com.welrabex.videoderbeta.fragments.browser.toolbar.ToolbarView;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserView;
import com.welrabex.videoderbeta.utils.CountProvider;

public class BrowserTabFragment extends Fragment implements BrowserController.TabPresenterListener, CountProvider {
    /**
     * Set in onCreate and used by every later callback, so no lifecycle method may run on it
     * before onCreate.
     */
    private BrowserController presenter;

    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    public static BrowserTabFragment newInstance() {
        return new BrowserTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor reads getContext() for its ad blocker, and that context
        // exists here because onCreate runs after the fragment is attached.
        presenter = new BrowserTabPresenter(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab, container, false);
        // The toolbar wraps the inflated root and sends its clicks back into the same presenter.
        presenter.attachView(new BrowserToolbar(root, presenter));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean showSettings = false;
        // The "settings" action is consumed once so it does not reopen the menu later
        if (getArguments() != null && !getArguments().getString("arg_action", "").isEmpty()
                && getArguments().getString("arg_action", "").equals("settings")) {
            showSettings = true;
            getArguments().putString("arg_action", "");
        }
        // Passing false does nothing, and true opens the tab menu once the toolbar exists.
        presenter.handleSettingsArgument(showSettings);
    }

    @Override
    public void onPause() {
        // The presenter drops its ad-host listener and pauses the current tab before the fragment
        // itself pauses; onResume undoes this after super.onResume.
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
        // Clearing the view makes later tab events skip toolbar updates, while the presenter and
        // its current tab stay alive.
        presenter.attachView(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After this the presenter has released its ad blocker and tab, so it must not be used
        // again.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Nullable
    @Override
    public MainView getMainActivity() {
        // The cast throws if the host activity does not implement MainView, and it yields null
        // when the fragment is not attached.
        return (MainView) getActivity();
    }

    @Override
    public BrowserView getBrowserHost() {
        // A host exists only when this fragment is nested in a BrowserFragment, and the presenter
        // skips host actions when this returns null.
        if (getParentFragment() != null && getParentFragment() instanceof BrowserFragment) {
            return ((BrowserFragment) getParentFragment()).getPresenter();
        }
        return null;
    }

    @Override
    public int count() {
        ToolbarView view = presenter.getView();
        // Gives 0 when no toolbar is attached, for example before onCreateView or after
        // onDestroyView.
        return view == null ? 0 : view.count();
    }

    public BrowserController getPresenter() {
        return presenter;
    }
}
