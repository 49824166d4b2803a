/*
 * Declares the contract for supplying a preference and loading its sub-items, with results
 * delivered through a listener callback rather than a return value.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor;

import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;

import java.util.List;

public interface PreferenceInteractor {

    /**
     * Registering a listener is what starts a load, so the callback arrives only after this call.
     */
    void setListener(@NonNull OnPreferenceLoadedListener listener);

    Preference getPreference();

    /**
     * Receives the preference and its sub-items built for display in the adapter.
     */
    interface OnPreferenceLoadedListener {
        void onPreferencesLoaded(Preference preference, List<AdapterItem> subItems);
    }

}
