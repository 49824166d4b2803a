/*
 * Hosts the about screen. onCreate inflates a layout with a fragment container and adds an
 * AboutFragment to it unless one is already there. It then tints the status bar with a darkened
 * form of the theme's primary color.
 */
package com.welrabex.videoderbeta.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.about.AboutFragment;
import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;

public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_fragment_container_fits_system_window);

        showAboutFragment();

        applyStatusBarTheme();
    }

    private void applyStatusBarTheme() {
        ATH.setStatusbarColor(getWindow(), ColorUtil.darkenColor(ThemeStore.primaryColor(this)));
    }

    public void showAboutFragment() {
        // The null check keeps a fragment that the system restores after recreation from being
        // added a second time on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, AboutFragment.newInstance(), "FragmentAbout").commit();
    }
}
