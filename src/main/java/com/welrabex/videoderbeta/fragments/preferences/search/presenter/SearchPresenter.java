/*
 * Calls the search fragment and view make on the presenter. They cover binding the view and the
 * list adapter, loading, filtering by query, clicks, activity results, back navigation and screen
 * tracking.
 */
package com.welrabex.videoderbeta.fragments.preferences.search.presenter;

import com.welrabex.videoderbeta.fragments.preferences.search.view.SearchView;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.PreferenceAdapterContract;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface SearchPresenter {
    void setView(SearchView view);

    void setAdapter(FeedAdapter adapter);

    void attach();

    void search(String query);

    void onPreferenceClicked(int position);

    void handleResult(int req, int resultCode);

    PreferenceAdapterContract getAdapter();

    void trackScreen();

    void goBack();
}
