/*
 * Hosts the settings search screen by joining a presenter to a view wrapper over the inflated
 * layout. The presenter is created once in onCreate, and it outlives view recreation. Each time
 * the layout is created, a new SearchViewImpl is built and handed to the presenter. When the view
 * is destroyed, the presenter gets null, which cancels any running load. On every resume the
 * status bar is recoloured, the preference list is reloaded and the screen visit is recorded.
 * Outside code passes activity results in through handleResult.
 */
package com.welrabex.videoderbeta.fragments.preferences.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.search.presenter.SearchPresenter;
import com.welrabex.videoderbeta.fragments.preferences.search.presenter.SearchPresenterImpl;
import com.welrabex.videoderbeta.fragments.preferences.search.view.SearchView;
import com.welrabex.videoderbeta.fragments.preferences.search.view.SearchViewImpl;

public class PreferenceSearchFragment extends Fragment {
    private SearchView view;
    private SearchPresenter presenter;
    /**
     * The activity is looked up on each call rather than stored, so the view always gets the
     * fragment's current host. The cast means the host must be an AppCompatActivity.
     */
    private SearchView.ActivityProvider activityProvider = new SearchView.ActivityProvider() {
        @Override
        public Activity getActivity() {
            return getCompatActivity();
        }

        public AppCompatActivity getCompatActivity() {
            return (AppCompatActivity) PreferenceSearchFragment.this.getActivity();
        }
    };

    public static Fragment newInstance() {
        // The arguments bundle is set but left empty, so there is nothing to read back from it.
        Fragment fragment = new PreferenceSearchFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here rather than with the view, so it survives view destruction
        // and is re-bound in onViewCreated.
        presenter = new SearchPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preference_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the wrapper also registers its list adapter with the presenter. Calling setView
        // right after it shows the keyboard.
        this.view = new SearchViewImpl(presenter, view, activityProvider);
        presenter.setView(this.view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.view = null;
        // Passing null makes the presenter cancel the model, so a load that finishes later finds
        // no callback and updates nothing.
        presenter.setView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on onViewCreated having already set the view. attach shows the loading
        // indicator and starts a fresh background load on every resume.
        view.setStatusBarColor();
        presenter.attach();
        presenter.trackScreen();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.view != null) {
            this.view.hideKeyboard();
        }
    }

    public void handleResult(int req, int resultCode) {
        if (presenter != null) {
            // The presenter null check covers a call that arrives before onCreate has run.
            presenter.handleResult(req, resultCode);
        }
    }
}
