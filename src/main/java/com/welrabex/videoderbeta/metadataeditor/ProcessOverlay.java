/*
 * Controls a progress overlay inside the layout: showProgress sets the title, stores a cancel
 * callback and shows the panel through a ViewFader, hide removes it, and setProgress and setTitle
 * update it while it is up. The panel consumes touches so views underneath cannot be used, and
 * tapping cancel calls the stored callback with null.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.libs.response.AsyncOperation;

public class ProcessOverlay implements View.OnClickListener {
    private View houseView;
    private TextView titleView;
    private TextView cancelView;
    private ProgressBar progressBar;
    private AsyncOperation.ResponseCallback<Void> callback;

    private ViewFader currentHider;

    public ProcessOverlay(View view) {
        houseView = view.findViewById(R.id.process_house);
        titleView = view.findViewById(R.id.process_title);
        cancelView = view.findViewById(R.id.process_cancel);
        cancelView.setOnClickListener(this);
        progressBar = view.findViewById(R.id.process_process_bar);
        VideoderUtils.applyThemeToHorizontalProgress(progressBar);
        houseView.setOnTouchListener(new ConsumeTouchListener());
        setCancelVisible();
    }

    private void setCancelVisible() {
        MetaDataEditorDialog.applyRoundedStyle(cancelView, true);
    }

    public void showProgress(@StringRes int titleRes,
                             long delay,
                             AsyncOperation.ResponseCallback<Void> callback) {
        titleView.setText(titleRes);
        this.callback = callback;
        display(true, delay);
    }

    public void hide(long delay) {
        display(false, delay);
    }

    /**
     * The previously queued fader is cancelled before a new one is posted, so after a quick show
     * then hide only the last request takes effect. A delay of zero or less posts without waiting.
     */
    private void display(boolean show, long delay) {
        if (currentHider != null) currentHider.cancel();
        currentHider = new ViewFader(houseView, show);
        if (delay <= 0) {
            houseView.post(currentHider);
        } else {
            houseView.postDelayed(currentHider, delay);
        }
    }

    @Override
    public void onClick(View view) {
        // The callback stays set after hide, so a tap during the hide delay still reaches it.
        if (callback != null) callback.onResponse(null);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }
}
