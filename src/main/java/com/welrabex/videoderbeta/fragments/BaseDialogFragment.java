/*
 * Base dialog fragment that sets up its window in onCreateDialog: transparent background, no
 * title, a window animation, a dim behind it, full-screen size when asked, and a status bar color
 * through the theme helper. Subclasses change the animation, dim amount and full-screen choice by
 * overriding the three protected hooks, which are read each time a dialog is created. The created
 * dialog is also kept in a protected field for subclasses.
 */
package com.welrabex.videoderbeta.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welrabex.videoderbeta.R;
import com.kabouzeid.appthemehelper.ATH;

public class BaseDialogFragment extends DialogFragment {
    protected Dialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(getAnimationStyle());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // requestWindowFeature has to be called before the dialog's content is set, which is why
        // it runs here, before the dialog is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        if (isFullScreen()) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        params.dimAmount = getDimAmount();

        // The dim amount set above only takes effect together with FLAG_DIM_BEHIND.
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        int SDK_INT = Build.VERSION.SDK_INT;
        // On Lollipop (API 21) and above, the window draws its own system bar backgrounds and
        // translucent status is cleared, so the status bar color set below can apply.
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = dialog.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ATH.setStatusbarColor(dialog.getWindow(), 0);
        return dialog;
    }

    @StyleRes
    protected int getAnimationStyle() {
        return R.style.DialogAnimationSlideUp;
    }

    /**
     * Window dim values run from 0 (no dimming) to 1 (fully dark).
     */
    protected float getDimAmount() {
        return 0.5f;
    }

    protected boolean isFullScreen() {
        return true;
    }
}
