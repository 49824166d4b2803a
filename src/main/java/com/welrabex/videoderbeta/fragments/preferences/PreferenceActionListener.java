/*
 * Callbacks a preference screen raises to its host: opening search, going back, restarting the
 * activity at a position, and opening a preference.
 */
package com.welrabex.videoderbeta.fragments.preferences;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;

public interface PreferenceActionListener {
    void openSearch();
    void restartActivity(int position);
    void onPreferenceClick(Preference preference);
    void goBack();
    void openPendingPreference(Preference preference, int preferenceIdToShow, boolean animated, boolean openNext);
}
