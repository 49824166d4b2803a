/*
 * Presenter for one preference page. attach clears the list, shows loading and registers with the
 * interactor. When onPreferencesLoaded arrives, it fills the adapter after 100 ms, then either
 * handles a pending target (opening a nested page, scrolling, or re-running its action) or
 * schedules a tooltip. Clicks and refreshes go through PreferenceActionHandler, which calls back
 * through PreferenceActions to rebuild rows or reach the host. The host is the view's Context cast
 * to PreferenceActionListener.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.fragments.preferences.PreferenceActionListener;
import com.welrabex.videoderbeta.fragments.preferences.ThemeItem;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.PreferenceInteractor;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.PreferenceInteractorImpl;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceActionHandler;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceInflater;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.PreferenceSettingsFragment;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.PreferenceView;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.PreferenceAdapterContract;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.PreferenceAdapterPresenter;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.List;

public class PreferencePresenterImpl implements PreferenceInteractor.OnPreferenceLoadedListener,
        PreferenceActionHandler.PreferenceActions, PreferencePresenter {

    /**
     * Turns a clicked Preference into an action; it is built with this presenter as its callback
     * target.
     */
    private PreferenceActionHandler factory;
    private PreferenceInteractor interactor;
    private PreferenceAdapterContract adapter;
    /**
     * Null until setRecyclerView, or after it is given null; delayed tasks check it again because
     * the view may be gone by the time they run.
     */
    @Nullable
    private PreferenceView view;

    /**
     * Pending target passed in by the caller. pendingIndex is compared with preference types, and
     * 0, 1 and -99 skip the nested-page lookup. All three values are reset after the first load
     * result, so the target is handled once.
     */
    int pendingIndex;
    boolean scrollToPending, notifyPending;

    /**
     * Creates its own interactor, adapter presenter and action handler; the pending values are
     * kept until the first load result.
     */
    public PreferencePresenterImpl(@Nullable Preference preference, int pendingIndex, boolean scrollToPending, boolean notifyPending) {
        interactor = new PreferenceInteractorImpl(preference);
        adapter = new PreferenceAdapterPresenter();
        factory = new PreferenceActionHandler(this);
        this.pendingIndex = pendingIndex;
        this.scrollToPending = scrollToPending;
        this.notifyPending = notifyPending;
    }

    @Override
    public void setRecyclerView(PreferenceView view) {
        this.view = view;
        // The title is taken from the interactor's preference right away, before the list loads.
        if(view != null) {
            view.setTitle(interactor.getPreference().getTitle());
        }
    }

    @Override
    public void setAdapter(FeedAdapter feedAdapter) {
        adapter.setAdapter(feedAdapter);
    }

    @Override
    public void attach() {
        // Without a view, no listener is registered with the interactor; setRecyclerView must come
        // first.
        if(view != null) {
            adapter.clear();
            view.showLoading();
            interactor.setListener(this);
        }
    }

    @Override
    public void onPreferencesLoaded(final Preference preference, final List<AdapterItem> preferenceList) {
        if(view != null) {
            // Fills the list after 100 ms; the view is checked again inside because it may be
            // detached in between.
            view.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if(view != null) {
                        view.hideLoading();
                    }
                    updateAdapter(preference, preferenceList);
                    // The tooltip is scheduled only when no nested page was opened for the pending
                    // target.
                    if(!applyPendingSelection(preference, preferenceList)) {
                        scheduleTooltip();
                    }
                }
            }, 100);
        }
    }

    private void scheduleTooltip() {
        if(view != null) {
            // Runs 500 ms later so the rows are in the adapter before positions are scanned.
            view.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if(view != null) {
                        // Anchor the tooltip on the first item row holding a preference of type 29
                        int position = -99;
                        for(int i = 0; i < adapter.getItemCount(); i++) {
                            if(adapter.getItemType(i) == 0 && adapter.getItem(i).getPreference().getType() == 29) {
                                position = i;
                                break;
                            }
                        }
                        // position stays -99 when no row matched, and then no tooltip is shown.
                        if(position != -99 && position != -1) {
                            view.showTooltip(position, view.getContext().getString(R.string.custom_colors_tooltip_content));
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Returns true only when a nested page was opened. The finally block resets pendingIndex to 1
     * and both flags to false on every path, so later loads take no pending action.
     */
    private boolean applyPendingSelection(Preference preference, List<AdapterItem> preferenceList) {
        try {
            if(getFragmentHost() != null) {
                // Example: pendingIndex 42 on a page of type 7 searches the rows for a preference
                // that PreferenceInflater.containsId reports as holding 42.
                if(!(pendingIndex == 1 || pendingIndex == 0 || pendingIndex == -99 || preference.getType() == pendingIndex)) {
                    // The pending preference lives on a nested screen: open that screen instead
                    Preference pendingPreference = findPendingPreference(preferenceList, pendingIndex);
                    // A match with no selected indices, or no match at all, falls through to the
                    // scroll and refresh steps below on this page.
                    if(pendingPreference != null && !VideoderUtils.isNullOrEmpty(pendingPreference.getSelectedIndices())) {
                        getFragmentHost().openPendingPreference(pendingPreference, pendingIndex, scrollToPending, notifyPending);
                        return true;
                    }
                }
                if(view != null) {
                    if(scrollToPending) {
                        // pendingIndex is passed as the scroll target, the same number used to
                        // match preference types.
                        view.scrollToItem(pendingIndex);
                    }
                    if(notifyPending) {
                        // Copied to a final local because the finally block resets pendingIndex to
                        // 1 before this delayed task runs.
                        final int index = pendingIndex;
                        // After 700 ms, re-runs the click action for rows of the pending type;
                        // exceptions are printed and swallowed inside the posted task.
                        view.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshPreference(index);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 700);
                    }
                }
            }
            return false;
        } finally {
            pendingIndex = 1;
            scrollToPending = false;
            notifyPending = false;
        }
    }

    /**
     * Returns the first row preference for which PreferenceInflater.containsId reports the id.
     * Rows without a preference are skipped, and the result is null when nothing matches or the
     * view or its context is missing.
     */
    private Preference findPendingPreference(List<AdapterItem> preferenceList, int pendingIndex) {
        for(AdapterItem item : preferenceList) {
            if(item.getPreference() == null) {
                continue;
            }

            Preference preference = item.getPreference();

            if(view != null && view.getContext() != null && new PreferenceInflater().containsId(view.getContext(), preference, pendingIndex)) {
                return preference;
            }
        }
        return null;
    }

    /**
     * Replaces the page title and the adapter contents together; nothing changes once the view is
     * gone.
     */
    private void updateAdapter(Preference preference, List<AdapterItem> preferenceList) {
        if(view != null) {
            view.setTitle(preference.getTitle());
            adapter.setItems(preferenceList);
        }
    }

    @Override
    public void goBack() {
        if(getFragmentHost() != null) {
            getFragmentHost().goBack();
        }
    }

    @Override
    public void openSearch() {
        if(getFragmentHost() != null) {
            getFragmentHost().openSearch();
        }
    }

    /**
     * Null while no view is set, which callers use to skip host calls; a Context that does not
     * implement PreferenceActionListener throws ClassCastException.
     */
    @Nullable
    private PreferenceActionListener getFragmentHost() {
        if(view != null) {
            return (PreferenceActionListener) view.getContext();
        }
        else {
            return null;
        }
    }

    @Override
    public PreferenceAdapterContract getAdapter() {
        return adapter;
    }

    @Override
    public void openPreference(int position) {
        if(view != null) {
            // position indexes the adapter rows, and that row's preference is handed straight to
            // the action handler.
            Preference preference = adapter.getItem(position).getPreference();
            factory.handlePreferenceClick(preference, view.getContext());
        }
    }

    /**
     * Repeats the click action for every row whose preference type equals type, so several
     * matching rows each trigger it once.
     */
    void refreshPreference(int type) {
        if(view == null) {
            return;
        }
        for(int i = 0; i < adapter.getItemCount(); i++) {
            AdapterItem item = adapter.getItem(i);
            if(item.getPreference() != null && item.getPreference().getType() == type) {
                factory.handlePreferenceClick(item.getPreference(), view.getContext());
            }
        }
    }

    @Override
    public void notifyItemChanged(int index) {
        if(view != null) {
            // Builds a fresh preference for index through PreferenceInflater and passes it to
            // adapter.updatePreference.
            Preference preference = new PreferenceInflater().createPreference(view.getContext(), index);
            adapter.updatePreference(preference);
        }
    }

    @Override
    public void notifyItemChangedAnimated(int index, boolean animated) {
        if(view != null) {
            // The animation setting is changed before the update so that it applies to this
            // change.
            view.setAnimationsEnabled(animated);
            notifyItemChanged(index);
        }
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        if(view != null) {
            view.runOnUiThread(runnable);
        }
    }

    @Override
    public void notifyPreferenceChanged(Preference preference) {
        // The changed preference is reported to the host as a preference click.
        if(getFragmentHost() != null) {
            getFragmentHost().onPreferenceClick(preference);
        }
    }

    @Override
    public void restartActivity(int id) {
        if(getFragmentHost() != null) {
            getFragmentHost().restartActivity(id);
        }
    }

    @Override
    public void applyColors(int primaryDark, int accent) {
        if(view != null) {
            // Color and theme changes go to the action handler together with the view's Context.
            factory.onColorSelected(view.getContext(), primaryDark, accent);
        }
    }

    @Override
    public void setCallback(ThemeItem item) {
        if(view != null) {
            factory.applyThemeColors(view.getContext(), item);
        }
    }

    @Override
    public void onDestroy() {
        // The screen is tracked on destroy, using a title derived from the interactor's
        // preference.
        trackView();
    }

    private void trackView() {
        if(view != null && interactor.getPreference() != null) {
            ScreenTracker.trackScreen(PreferenceSettingsFragment.titleFor(interactor.getPreference()), view.getContext());
        }
    }

    @Override
    public Preference getPreference() {
        return interactor.getPreference();
    }
}
