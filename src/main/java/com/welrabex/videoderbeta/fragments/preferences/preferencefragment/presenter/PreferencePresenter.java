/*
 * Contract the settings screen uses to drive one preference page. The screen hands over the view
 * and list adapter, starts loading with attach, forwards navigation and item clicks, applies theme
 * colors, and can ask which Preference is shown.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter;

import com.welrabex.videoderbeta.fragments.preferences.ThemeItem;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.PreferenceView;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.PreferenceAdapterContract;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface PreferencePresenter {
    void setRecyclerView(PreferenceView view);

    void setAdapter(FeedAdapter feedAdapter);

    /**
     * In PreferencePresenterImpl, attach does nothing until setRecyclerView has supplied a view.
     */
    void attach();

    void goBack();

    void openSearch();

    void openPreference(int position);

    PreferenceAdapterContract getAdapter();

    Preference getPreference();

    void applyColors(int primaryColor, int accentColor);

    void onDestroy();

    void setCallback(ThemeItem item);
}
