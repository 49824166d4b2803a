package com.welrabex.videoderbeta.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.fragments.preferences.PreferenceActionListener;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.PreferenceSettingsFragment;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.search.PreferenceSearchFragment;

/**
 * Settings screen. The extras "preference_id", "open_next" and "animate" (strings, as the
 * settings deep link passes them) pick the preference to show first.
 */
public class ActivityPreferences extends BaseActivity implements PreferenceActionListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_container_fits_system_window);
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            int preferenceId = -1;
            try {
                String id = getIntent().getStringExtra("preference_id");
                if (id != null) preferenceId = Integer.parseInt(id);
            } catch (NumberFormatException ignored) {
            }
            boolean animate = isTrue(getIntent().getStringExtra("animate"));
            boolean openNext = isTrue(getIntent().getStringExtra("open_next"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, PreferenceSettingsFragment.newInstance(null, preferenceId, animate, openNext))
                    .commit();
        }
    }

    private static boolean isTrue(String value) {
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackPreferencesScreen(this);
    }

    @Override
    public void onInsetsUpdated() {
    }

    /** The search button of a settings screen: opens the settings search above it. */
    @Override
    public void openSearch() {
        showOnBackStack(PreferenceSearchFragment.newInstance());
    }

    /** A setting that changes the theme or the content: the screen is built again. */
    @Override
    public void restartActivity(int position) {
        recreate();
    }

    /** A section row: opens its own settings screen. */
    @Override
    public void onPreferenceClick(Preference preference) {
        showOnBackStack(PreferenceSettingsFragment.newInstance(preference, 1, false, false));
    }

    /** The back button of a settings or search screen. */
    @Override
    public void goBack() {
        onBackPressed();
    }

    /** The preference to show lives in this section: opens it there. */
    @Override
    public void openPendingPreference(Preference preference, int preferenceIdToShow, boolean animated, boolean openNext) {
        showOnBackStack(PreferenceSettingsFragment.newInstance(preference, preferenceIdToShow, animated, openNext));
    }

    private void showOnBackStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }
}
