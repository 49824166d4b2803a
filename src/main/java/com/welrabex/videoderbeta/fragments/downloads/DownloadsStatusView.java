/*
 * Toggles a progress indicator and an error text inside a container; every method sets both views,
 * so at most one of them is visible. It starts with both hidden.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public class DownloadsStatusView {

    private View progressHouse;
    private TextView errorText;

    public DownloadsStatusView(View container) {
        progressHouse = container.findViewById(R.id.progress_bar_house);
        VideoderUtils.applyThemeTintToProgressBar(progressHouse.findViewById(R.id.progress_bar));
        errorText = container.findViewById(R.id.error_text_view);
        hideAll();
    }

    public void showProgress() {
        progressHouse.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    public void showError(String text) {
        progressHouse.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(text);
    }

    public void hideAll() {
        progressHouse.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }
}
