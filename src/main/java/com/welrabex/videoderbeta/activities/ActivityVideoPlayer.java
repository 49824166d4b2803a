/*
 * Full-screen host for a single PreviewFragment, which runs on the dark theme and shows no ads.
 * The activity closes at once when the intent has no preview info.
 */
package com.welrabex.videoderbeta.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.fragments.preview.PreviewFragment;

/**
 * Plays a downloaded file (with its subtitles) full screen: the "extra_preview_info" extra is
 * handed to a PreviewFragment.
 */
public class ActivityVideoPlayer extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_container_fits_system_window);
        PreviewViewHelper.PreviewInfo info = getIntent().getParcelableExtra("extra_preview_info");
        // This check runs before the fragment check, so a recreated activity with a bad intent
        // also finishes, and the return keeps the fragment from being built.
        if (info == null) {
            finish();
            return;
        }
        // After a rotation the fragment manager has already restored the fragment, and adding it
        // again would stack a second player.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, PreviewFragment.newInstance(info), "FragmentPreview")
                    .commit();
        }
    }

    @Override
    protected boolean shouldUseDarkTheme() {
        return true;
    }

    @Override
    public void onInsetsUpdated() {
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }
}
