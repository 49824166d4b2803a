package com.welrabex.videoderbeta.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.PreferenceSettingsFragment;

/**
 * Settings screen. The extras "preference_id", "open_next" and "animate" (strings, as the
 * settings deep link passes them) pick the preference to show first.
 */
public class ActivityPreferences extends BaseActivity {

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

    @Override
    public boolean shouldShowAds() {
        return false;
    }
}
