/*
 * Shows a non-cancelable confirmation dialog and reports the outcome through a Callback. The
 * positive button calls onConfirm, while any dismissal that did not follow a positive click,
 * including a back-key release, calls onCancel. Blank or invalid content and negative texts are
 * left out of the dialog.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class ConfirmDialog {
    // Methods
    public void show(@NonNull Context context, @NonNull String title, @Nullable String contentText,
                     @NonNull String positiveText, @Nullable String negativeText,
                     @NonNull final Callback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title);
        if (!StringUtils.isBlankOrInvalid(contentText) && contentText != null)
            builder.content(contentText);
        builder.positiveText(positiveText);
        if (!StringUtils.isBlankOrInvalid(negativeText)) builder.negativeText(negativeText);
        builder.cancelable(false);
        // A single-element array so the anonymous listeners can set the flag; it is set before
        // onConfirm runs, so a later dismissal of the same dialog sees it.
        final boolean[] confirmed = new boolean[1];
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                confirmed[0] = true;
                callback.onConfirm();
            }
        });
        // Because cancelable(false) blocks the usual back-key cancel, this listener dismisses the
        // dialog when the back key is released, which reaches onCancel through the dismiss
        // listener; returning false leaves the event to other handlers.
        builder.keyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });

        // Show
        MaterialDialog dialog = builder.show();
        // Fires on every dismissal; one that follows a confirmation is not reported as a cancel,
        // and onCancel must tolerate repeated calls.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmed[0]) callback.onCancel();
            }
        });
        // A cancel also dismisses the dialog, so onCancel can arrive from this listener and again
        // from the dismiss listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
    }


    // Interfaces
    public interface Callback {
        void onConfirm();
        void onCancel();
    }
}
