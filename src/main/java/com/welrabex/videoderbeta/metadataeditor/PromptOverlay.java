/*
 * Controls a two-button prompt inside the layout: showPrompt sets the title and button labels,
 * stores a callback and shows the panel through a ViewFader. A tap on either button reports the
 * choice, true for the positive button and false otherwise. The panel consumes touches so the
 * screen below cannot be used while it is up.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;

import minelio.norderia.com.internal.libs.response.AsyncOperation;

public class PromptOverlay implements View.OnClickListener {
    private View houseView;
    private TextView titleView;
    private TextView positiveView;
    private TextView negativeView;
    private AsyncOperation.ResponseCallback<Boolean> callback;

    private ViewFader currentHider;

    public PromptOverlay(View view) {
        houseView = view.findViewById(R.id.prompt_house);
        titleView = view.findViewById(R.id.prompt_title);
        positiveView = view.findViewById(R.id.prompt_positive);
        negativeView = view.findViewById(R.id.prompt_negative);

        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);

        houseView.setOnTouchListener(new ConsumeTouchListener());
        setButtonsVisible();
    }

    private void setButtonsVisible() {
        MetaDataEditorDialog.applyRoundedStyle(negativeView, true);
        MetaDataEditorDialog.applyRoundedStyle(positiveView, false);
    }

    public void showPrompt(@StringRes int titleRes,
                           @StringRes int positiveBtnRes,
                           @StringRes int negativeBtnRes,
                           long delay,
                           AsyncOperation.ResponseCallback<Boolean> callback) {
        // A resource id of 0 hides that button, so passing 0 as the negative id gives a
        // single-button prompt; labels are set only for non-zero ids.
        positiveView.setVisibility(positiveBtnRes == 0 ? View.GONE : View.VISIBLE);
        negativeView.setVisibility(negativeBtnRes == 0 ? View.GONE : View.VISIBLE);
        if (positiveBtnRes != 0) positiveView.setText(positiveBtnRes);
        if (negativeBtnRes != 0) negativeView.setText(negativeBtnRes);
        titleView.setText(titleRes);
        this.callback = callback;
        display(true, delay);
    }

    public void hide(long delay) {
        display(false, delay);
    }

    /**
     * Any pending show or hide is cancelled first, so only the latest request runs; a delay of
     * zero or less posts without waiting.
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
        // The only other clickable button is the negative one, so it reports false. Nothing here
        // hides the panel, so the callback must decide what happens next.
        if (callback != null) callback.onResponse(view.getId() == R.id.prompt_positive);
    }
}
