/*
 * Decides whether to show a changelog dialog after an update, and shows it. A stored
 * last-installed version code of 0 is treated as unknown, so the decision falls back to comparing
 * the package's last-update and first-install times; otherwise the stored code is compared with
 * the current one. When the dialog is shown, it also records the download count, starts a
 * PulseTask and stores the current version code, so a later call on the same version returns
 * false.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.pulse.PulseTask;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;

public class WhatsNewDialog {
    public boolean showWhatsNewIfNeeded(Context context, MaterialDialog.SingleButtonCallback callback) {
        boolean showWhatsNewDialog;
        int lastVerCode = AppPreferences.getLastInstalledVersionCode();
        // On a fresh install both times are equal and nothing shows; after an update from a build
        // that never stored a code, lastUpdated is later and the dialog shows.
        if (lastVerCode == 0) {
            long lastUpdated = VideoderUtils.getLastUpdateTime(context, context.getPackageName());
            long firstInstalled = VideoderUtils.getFirstInstallTime(context, context.getPackageName());
            showWhatsNewDialog = lastUpdated > firstInstalled;
            try {
                // The code is stored here even when no dialog follows, so a fresh install is not
                // treated as updated next time.
                AppPreferences.setLastInstalledVersionCode(VideoderUtils.getAppVersionCode(context));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            try {
                int curVerCode = VideoderUtils.getAppVersionCode(context);
                showWhatsNewDialog = lastVerCode < curVerCode;
            } catch (Exception e) {
                // If the current version code can't be read, the dialog is skipped and the stored
                // code stays as it was.
                showWhatsNewDialog = false;
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        if (showWhatsNewDialog) {
            AppPreferences.setDownloadCountWhenUpdated(AppPreferences.getTotalDownloads());
            try {
                // A failure to start the task is ignored, so the dialog still appears.
                new PulseTask(context).execute();
            } catch (Exception ignored) {
            }
            // The callback receives every button press, including the neutral changelog button.
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .customView(R.layout.dialog_whats_new, false)
                    .positiveText(R.string.ok).neutralText(R.string.open_complete_changelog)
                    .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                    .onAny(callback)
                    .build();
            populateChangelog(context, dialog.getCustomView());
            dialog.show();
            try {
                AppPreferences.setLastInstalledVersionCode(VideoderUtils.getAppVersionCode(context));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        return showWhatsNewDialog;
    }

    /**
     * Fills the custom view with the version name and one inflated row per changelog string, in
     * array order; with no inflater, the rows and the header colour are left unset.
     */
    private void populateChangelog(Context context, View view) {
        ((TextView) view.findViewById(R.id.short_version_code_tv)).setText(String.format("v %s", VideoderUtils.getAppVersionName(context)));
        final LinearLayout houseLayout = (LinearLayout) view.findViewById(R.id.content_house);
        String[] changelogs = new String[]{
                context.getString(R.string.whats_new_14_3_0),
                context.getString(R.string.whats_new_14_3_1),
                context.getString(R.string.whats_new_14_3_2),
                context.getString(R.string.whats_new_14_3_3),
                context.getString(R.string.whats_new_14_3_4),
                context.getString(R.string.whats_new_14_3_5),
                context.getString(R.string.whats_new_14_3_6),
                context.getString(R.string.whats_new_14_3_7),
                context.getString(R.string.whats_new_14_3_8),
        };
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            for (String changelog : changelogs) {
                View chlog = inflater.inflate(R.layout.item_what_new_dialog, houseLayout, false);
                ((TextView) chlog.findViewById(R.id.tv)).setText(changelog);
                houseLayout.addView(chlog);
            }
            view.findViewById(R.id.header_house).setBackgroundColor(ThemeStore.accentColor(context));
        }
    }
}
