/*
 * Runs a task's work on a new thread while a non-cancelable, indeterminate progress dialog is
 * shown. The result comes back through the task's own runOnUiThread, and the dialog is closed
 * before onResult. Only one dialog is tracked: a new load closes the previous one, and an older
 * task that finishes later leaves the newer dialog open.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class BackgroundLoader<T> {
    // Fields
    private MaterialDialog dialog;


    // Methods
    public void load(Context context, String dialogMsg, final Task<T> task) {
        dismissDialog();
        showDialog(context, dialogMsg);
        // Captured so a finishing task closes only the dialog it opened; if another load has
        // replaced the field meanwhile, that newer dialog stays up.
        final MaterialDialog shown = dialog;
        new Thread() {
            @Override
            public void run() {
                final T result = task.doInBackground();
                task.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog == shown) dismissDialog();
                        task.onResult(result);
                    }
                });
            }
        }.start();
    }

    private void showDialog(Context context, String dialogMsg) {
        try {
            dialog = new MaterialDialog.Builder(context).content(dialogMsg).autoDismiss(true).progress(true, 0).cancelable(false)
                    .canceledOnTouchOutside(false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Inner Classes
    public interface Task<T> {
        T doInBackground();

        void runOnUiThread(Runnable runnable);

        void onResult(T result);
    }
}
