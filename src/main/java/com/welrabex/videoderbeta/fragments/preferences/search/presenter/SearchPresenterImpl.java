/*
 * Coordinates the search screen by owning the model, the list adapter state and the preference
 * action handler. attach shows a loading indicator and starts a model load. onLoaded then moves to
 * the main thread, hides the indicator and re-runs search with whatever text is in the input. Each
 * text change calls search, which fills the list with the preferences whose matchesQuery accepts
 * the trimmed query. Row clicks go to the action handler. When the handler reports a change, a
 * fresh preference is built and swapped into both the model and the list. Every step that needs
 * the view does nothing while the view is null.
 */
package com.welrabex.videoderbeta.fragments.preferences.search.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.fragments.preferences.PreferenceActionListener;
import com.welrabex.videoderbeta.fragments.preferences.search.model.PreferenceModel;
import com.welrabex.videoderbeta.fragments.preferences.search.model.PreferenceModelImpl;
import com.welrabex.videoderbeta.fragments.preferences.search.view.SearchView;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceActionHandler;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceInflater;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.PreferenceAdapterContract;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.PreferenceAdapterPresenter;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenterImpl implements SearchPresenter,
        PreferenceModel.ModelCallback, PreferenceActionHandler.PreferenceActions {
    /**
     * Null from onDestroyView until the next onViewCreated.
     */
    @Nullable
    private SearchView view;
    private PreferenceModel model = new PreferenceModelImpl();
    private PreferenceAdapterContract adapterPresenter = new PreferenceAdapterPresenter();
    private PreferenceActionHandler interactor = new PreferenceActionHandler(this);

    @Override
    public void setView(@Nullable SearchView view) {
        this.view = view;

        // Binding a view opens the keyboard. Unbinding cancels the model so no onLoaded arrives
        // after the view is gone.
        if (this.view != null) {
            this.view.showKeyboard();
        } else {
            model.cancel();
        }
    }

    @Override
    public void setAdapter(FeedAdapter adapter) {
        adapterPresenter.setAdapter(adapter);
    }

    @Override
    public void attach() {
        if (this.view != null) {
            view.showSearchIndicator();
            // The presenter passes itself as the callback, so getContext and onLoaded are called
            // on the model's worker thread.
            model.load(this);
        }
    }

    @Override
    public void goBack() {
        if (getFragment() != null) {
            getFragment().goBack();
        }
    }

    @Nullable
    private PreferenceActionListener getFragment() {
        if (this.view != null) {
            return (PreferenceActionListener) this.view.getContext();
        }

        return null;
    }

    @Override
    public Context getContext() {
        // The field is copied to a local first because this runs on the load thread while the main
        // thread may set the field to null.
        SearchView current = this.view;
        if (current != null) {
            return current.getContext();
        }

        return null;
    }

    @Override
    public void notifyPreferenceChanged(Preference preference) {
        if (getFragment() != null) {
            getFragment().onPreferenceClick(preference);
        }
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        if (this.view != null) {
            this.view.post(runnable);
        }
    }

    @Override
    public void onLoaded() {
        final SearchView current = this.view;
        if (current != null) {
            // The posted task checks the field again, because the view can be unbound before the
            // task runs. The query is read at that moment, so text typed during the load is
            // applied once loading ends.
            current.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.hideSearchIndicator();
                        search(view.getQuery());
                    }
                }
            });
        }
    }

    @Override
    public void search(String query) {
        // A usable query is trimmed. For example, "  dark " becomes "dark", and that becomes the
        // title. The title is set before the blank check, so a blank query still replaces the
        // title.
        if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{query})) {
            query = query.trim();
        }

        adapterPresenter.setTitle(query);

        if (AppUtils.StringUtils.isBlankOrInvalid(new String[]{query})) {
            // A blank query empties the list instead of showing every preference.
            adapterPresenter.setItems(null);
        } else {
            adapterPresenter.setItems(filterPreferences(model.getPreferences(), query));
        }
    }

    private List<AdapterItem> filterPreferences(@Nullable List<Preference> preferences, String query) {
        if (preferences == null) {
            // A null list, while the load is still running, gives an empty result.
            return new ArrayList<>();
        }

        List<AdapterItem> list = new ArrayList<>();

        for (Preference preference : preferences) {
            if (preference.matchesQuery(query)) {
                list.add(new AdapterItem(preference));
            }
        }

        return list;
    }

    @Override
    public void onPreferenceClicked(int position) {
        if (this.view != null) {
            // The position indexes the currently filtered items held by the adapter presenter, not
            // the model's full list.
            Preference preference = adapterPresenter.getItem(position).getPreference();
            interactor.handlePreferenceClick(preference, view.getContext());
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        if (this.view != null) {
            // The int from the action handler goes straight to createPreference to rebuild the
            // preference. The result is then replaced in the model, by type, and in the adapter,
            // so both the visible row and later searches show the new value.
            Preference preference = new PreferenceInflater().createPreference(view.getContext(),
                    position);
            model.updatePreference(preference);
            adapterPresenter.updatePreference(preference);
        }
    }

    @Override
    public void notifyItemChangedAnimated(int position, boolean animated) {
        // The animated flag is ignored and the normal update path is used.
        notifyItemChanged(position);
    }

    @Override
    public void restartActivity(int theme) {
        if (getFragment() != null) {
            getFragment().restartActivity(theme);
        }
    }

    @Override
    public void handleResult(int req, int resultCode) {
        if (this.view != null) {
            // Every activity result is passed to onColorSelected whatever its request code, and
            // only while a view is bound.
            interactor.onColorSelected(view.getContext(), req, resultCode);
        }
    }


    @Override
    public PreferenceAdapterContract getAdapter() {
        return adapterPresenter;
    }

    @Override
    public void trackScreen() {
        trackSearch();
    }

    private void trackSearch() {
        if (this.view != null) {
            // The screen is recorded under a fixed name each time the fragment resumes.
            ScreenTracker.trackScreen("Fragment Settings Search", this.view.getContext());
        }
    }
}
