/*
 * Click callback for ShareTargetAdapter that holds one share dialog's radio button, APK file,
 * context and base intent. When the user picks a target app, it hands all of these, together with
 * the chosen ResolveInfo, to that dialog's launchShareTarget.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RadioButton;

import android_file.io.LocalFile;
import com.welrabex.videoderbeta.adapter.ShareTargetAdapter;

/**
 * Passes the app picked in the share dialog on to the dialog
 */
public final class AppShareDialogListener implements ShareTargetAdapter.ShareTargetListener
{
    private final AppShareDialog shareDialog;
    private final RadioButton button;
    private final LocalFile apk;
    private final Context context;
    private final Intent intent;

    public AppShareDialogListener(final AppShareDialog shareDialog,
                                  final RadioButton button,
                                  LocalFile apk,
                                  final Context context,
                                  final Intent intent)
    {
        this.shareDialog = shareDialog;
        this.button = button;
        this.apk = apk;
        this.context = context;
        this.intent = intent;
    }

    /**
     * Keeps no state between clicks; each click forwards the same captured values with the newly
     * picked app.
     */
    @Override
    public final void onClick(ResolveInfo selectedApp)
    {
        shareDialog.launchShareTarget(button, apk, context, intent, selectedApp);
    }
}
