package com.welrabex.videoderbeta.fragments.preferences;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;

/**
 * Callbacks a preference screen raises toward the component that implements this interface.
 */
public interface PreferenceActionListener {
    void setupWindow();
    void onItemSelected(int position);
    void onPreferenceClick(Preference preference);
    void updateInsets();
    void onPreferenceChanged(Preference preference, int which, boolean isChecked, boolean fromToggle);
}
