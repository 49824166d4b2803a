/*
 * Loads the preference list in the background and reports back through ModelCallback.
 * getPreferences then reads the result, and cancel detaches the callback.
 */
package com.welrabex.videoderbeta.fragments.preferences.search.model;

import android.content.Context;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;

import java.util.List;

public interface PreferenceModel {
    void load(ModelCallback callback);

    List<Preference> getPreferences();

    void updatePreference(Preference preference);

    void cancel();

    interface ModelCallback {
         Context getContext();
         void onLoaded();
    }
}
