package com.welrabex.videoderbeta.activities;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowInsets;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.LocaleHelper;

/**
 * Base of the app's screens: picks the theme, applies the locale, records the window insets
 * (insetTop and systemWindowInset*) and tells the subclass through onInsetsUpdated.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public int insetTop;
    public int systemWindowInsetLeft;
    public int systemWindowInsetRight;
    public int systemWindowInsetBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (shouldUseDarkTheme()) {
            setTheme(R.style.AppTheme_Dark);
        }
        updateLocale();
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    insetTop = insets.getSystemWindowInsetTop();
                    systemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                    systemWindowInsetRight = insets.getSystemWindowInsetRight();
                    systemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    onInsetsUpdated();
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    /**
     * Called whenever the window insets fields change.
     */
    public abstract void onInsetsUpdated();

    /**
     * Whether this screen may place ads.
     */
    public abstract boolean shouldShowAds();

    /**
     * Screens that answer true use the dark theme whatever the user setting.
     */
    protected boolean shouldUseDarkTheme() {
        return false;
    }

    /**
     * Applies the chosen app language to this activity's resources.
     */
    public void updateLocale() {
        LocaleHelper.applyLocale(this);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Immersive fullscreen: status and navigation bars hidden until the user swipes.
     */
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Recreates the screen after a short delay, so a theme change (night mode) is applied once the
     * drawer's switch animation has run.
     */
    public void openDetailDelayed() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) recreate();
            }
        }, 300);
    }
}
