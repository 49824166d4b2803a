/*
 * Shows a three-button dialog as the activity's only content, and any way the dialog closes
 * finishes the activity, so the screen lasts only as long as the prompt. Grant opens the system
 * overlay settings for this app on Android 6.0 and later, Never stores the task flag, and Cancel
 * only closes the dialog.
 */
package com.welrabex.videoderbeta.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.main.AppPreferences;

/**
 * Asks for the draw-over-other-apps permission the clipboard popup needs. "Never" marks the
 * prompt done, so ClipboardPopupManager does not ask again.
 */
public class ActivityPopupPermission extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set, so the dialog is shown over the activity's empty window.
        new MaterialDialog.Builder(this)
                .title(R.string.popup_permission_title)
                .content(R.string.popup_permission_text)
                .positiveText(R.string.grant)
                .negativeText(R.string.cancel)
                .neutralText(R.string.never)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The overlay settings action exists only from API 23, so on older
                        // versions Grant starts nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The package URI opens the settings on this app's own entry rather
                            // than on the list of all apps.
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())));
                        }
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only Never stores the flag; Cancel and a back press leave it unset.
                        AppPreferences.setTaskDone("do_not_show_popup_permission_message", true);
                    }
                })
                .dismissListener(d -> finish())
                .show();
    }
}
