/*
 * Shares the app itself from a dialog that offers either the APK file or a text message.
 * showApkShare first checks whether a copy of the installed APK already sits in the app's external
 * files directory with the same size and a timestamp no older than the installed one. If not,
 * downloadApk copies it on a background thread behind a progress dialog and posts the outcome back
 * through the main-looper handler to showShareDialog. The share dialog lists the activities that
 * accept each intent, filtered and ordered by filterShareTargets, and two radio buttons switch the
 * grid between the APK list and the text list. launchShareTarget fires the chosen intent and
 * records the positive action.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.adapter.ShareTargetAdapter;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.libs.response.ThreadedTask;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppShareDialog {

    /**
     * Bound to the main looper so that the copy result from the background thread is handled on
     * the thread where the dialogs can be touched.
     */
    private Handler handler;
    private MaterialDialog progressDialog;
    /**
     * Held weakly; every entry point re-reads it and does nothing once the context has been
     * collected.
     */
    private WeakReference<Context> contextRef;
    private MaterialDialog shareDialog;
    /**
     * Set once any share target is launched; after that, a Back press is no longer reported as a
     * negative response.
     */
    private boolean shareLaunched = false;

    public AppShareDialog(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Entry point; PromptScheduler calls it for prompt type 2 after dismissing the dialogs of any
     * earlier instance.
     */
    public void showApkShare() {
        Context context = getContext();
        if (context == null) return;

        // An earlier copy is reused only when it matches the installed APK. Otherwise the copy is
        // started.
        if (apkExists(context)) {
            showShareDialog(true);
        } else {
            downloadApk();
        }
    }

    private Context getContext() {
        return contextRef.get();
    }

    /**
     * Treats the copy as current when its length equals the installed APK's and its modification
     * time is not earlier. For example, a 20,000,000-byte copy written after install is reused,
     * but once an update makes the installed file 21,000,000 bytes the lengths differ and the copy
     * is redone.
     */
    private boolean apkExists(Context context) {
        LocalFile localFile = getApkFile(context);
        LocalFile installed = getInstalledApk(context);
        return localFile != null && localFile.exists() && installed != null
                && localFile.getFile().length() == installed.getFile().length()
                && localFile.getFile().lastModified() >= installed.getFile().lastModified();
    }

    /**
     * Always points at the same file name under getExternalFilesDir(null), so each new copy
     * replaces the previous one.
     */
    private LocalFile getApkFile(Context context) {
        LocalFile localFile = new LocalFile(context.getExternalFilesDir(null));
        return new LocalFile(localFile, "videoder-video-downloader.apk");
    }

    /**
     * Builds a LocalFile from the package's publicSourceDir. Any lookup failure is logged to the
     * crash reporter and yields null, which callers must handle.
     */
    private LocalFile getInstalledApk(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo((context.getPackageName()), 0);
            return new LocalFile(app.publicSourceDir);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    private void downloadApk() {
        Context context = getContext();
        if (context == null) return;

        // Shown before the thread starts; notifyDownloadResult removes it on the main thread
        // whichever way the copy ends.
        showProgress(context);
        // copy the installed APK to external storage on a background thread
        new Thread(new ThreadedTask<Void, Void>(context, null) {
            @Override
            protected Void compute() {
                try {
                    // If getInstalledApk returned null, this dereference throws and lands in the
                    // catch below, so that case is also reported as a failed copy.
                    getInstalledApk(context).copyTo(getApkFile(context), true, null);
                    notifyDownloadResult(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    notifyDownloadResult(false);
                }
                return null;
            }
        }).start();
    }

    /**
     * Any earlier progress dialog is dismissed first so that only one is tracked;
     * cancelable(false) keeps the user from closing it while the copy runs.
     */
    private void showProgress(Context context) {
        dismissProgress();
        progressDialog = new MaterialDialog.Builder(context)
                .autoDismiss(true)
                .progress(true, 0)
                .backgroundColor(Color.WHITE)
                .contentColor(MaterialValueHelper.getPrimaryTextColor(context, true))
                .content(R.string.preparing_apk)
                .cancelable(false).canceledOnTouchOutside(false).build();
        progressDialog.show();
    }

    /**
     * Swallows dismissal errors, for example when the dialog's window is already gone.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Called on the copying thread and hops to the main thread. success is passed on as
     * isApkShare, so a failed copy still opens the share dialog, pointing at the installed APK
     * path instead of the copy.
     */
    private void notifyDownloadResult(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissProgress();
                    showShareDialog(success);
                } catch (Exception ignored1) {
                }
            }
        });
    }

    /**
     * Rebuilds the dialog on each call and dismisses any previous one. With isApkShare true the
     * copied file is offered. Otherwise it offers the result of getInstalledApk, which may be
     * null, in which case only text targets exist.
     */
    private void showShareDialog(final boolean isApkShare) {
        Context context = getContext();
        if (context == null) return;

        try {
            if (shareDialog != null) shareDialog.dismiss();
            shareDialog = new MaterialDialog.Builder(context).customView(R.layout.layout_share, false).backgroundColor(Color.WHITE).keyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Reports a negative response only on the key-up of Back and only if no target
                    // was launched. Returning false keeps the default Back handling, which closes
                    // the dialog.
                    if (i == KeyEvent.KEYCODE_BACK) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            if (!shareLaunched)
                                EventTracker.trackShareDialog("negative", false, null);
                        }
                        return false;
                    } else return false;
                }
            }).build();

            final LocalFile apk = isApkShare ? getApkFile(context) : getInstalledApk(context);
            final Intent apkShareIntent;
            if (apk != null) {
                apkShareIntent = new Intent();
                apkShareIntent.setAction(Intent.ACTION_SEND);
                apkShareIntent.setType("application/vnd.android.package-archive");
                apkShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk.getFile()));
            } else {
                apkShareIntent = null;
            }

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_share_text));

            // Each query lists the activities able to receive its intent; the APK list stays null
            // when there is no file to attach.
            List<ResolveInfo> shareServices = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            List<ResolveInfo> apkShareServices = apkShareIntent == null ? null : context.getPackageManager().queryIntentActivities(apkShareIntent, 0);

            // The boolean picks which built-in priority package list applies: true for the text
            // list, false for the APK list. Null or empty lists pass through unchanged.
            filterShareTargets(shareServices, context, true);
            filterShareTargets(apkShareServices, context, false);

            final RecyclerView recyclerView = (RecyclerView) shareDialog.findViewById(R.id.recycler_view);
            final RadioButton appButton = (RadioButton) shareDialog.findViewById(R.id.share_app);
            final RadioButton linkButton = (RadioButton) shareDialog.findViewById(R.id.share_app_link);

            // Both radios get the accent tint up front; styleRadio later sets the typeface and
            // text color from the checked state.
            int unCheckedColor = context.getResources().getColor(R.color.default_day_accent_color);
            TintHelper.setTint(appButton, unCheckedColor, false);
            TintHelper.setTint(linkButton, unCheckedColor, false);
            EdgeGlowUtil.setEdgeGlowColor(recyclerView, context.getResources().getColor(R.color.default_day_primary_color));

            final ShareTargetAdapter.ShareTargetListener clickListener;
            final List<ResolveInfo> firstList;
            // The click handler reads appButton's checked state at click time, so one listener
            // serves both lists.
            clickListener = targetInfo -> launchShareTarget(appButton, apk, context, shareIntent, targetInfo);
            firstList = apkShareServices;

            // Starts on the APK targets when they exist, otherwise on the text targets.
            final ShareTargetAdapter adapter = new ShareTargetAdapter(context, firstList == null ? shareServices : firstList, clickListener);

            AppShareDialog dialog = this;

            // Without APK targets the text option is forced and the radio group is hidden, so the
            // user cannot switch to a null list.
            if (apkShareServices != null) {
                appButton.setChecked(true);
            } else {
                linkButton.setChecked(true);
                shareDialog.findViewById(R.id.search_type_radio_group).setVisibility(View.GONE);
            }

            updateRadioStyle(appButton, linkButton);
            // Switching fires both listeners, one with true and one with false. Each gets the
            // lists in the opposite order, so both set the APK list when the app radio is checked
            // and the text list when the link radio is checked.
            appButton.setOnCheckedChangeListener((compoundButton, isAppChecked) ->
                    dialog.onAppChecked(appButton, linkButton, adapter, firstList, shareServices, compoundButton, isAppChecked));
            linkButton.setOnCheckedChangeListener((compoundButton, isLinkChecked) ->
                    dialog.onLinkChecked(appButton, linkButton, adapter, shareServices, firstList, compoundButton, isLinkChecked));

            // Targets are laid out three per row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(adapter);

            shareDialog.show();
            EventTracker.trackShareDialog("displayed", true, "");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Picks the intent from the radio state. Unchecked sends the shared text intent; checked
     * builds a fresh APK intent. Either intent is pinned to the chosen activity by package and
     * class name. Failures are only printed.
     */
    void launchShareTarget(RadioButton button, LocalFile apk, Context context, Intent shareIntent, ResolveInfo resolveInfo) {
        try {
            if (!button.isChecked()) {
                shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                context.startActivity(shareIntent);
            } else {
                if (apk != null) {
                    Intent apkShareIntent;
                    apkShareIntent = new Intent();
                    apkShareIntent.setAction(Intent.ACTION_SEND);
                    apkShareIntent.setType("application/vnd.android.package-archive");
                    apkShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk.getFile()));

                    apkShareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    context.startActivity(apkShareIntent);
                }
            }
            // Marks prompt type 2 as positively answered; PromptScheduler reads this flag to stop
            // forcing the share prompt again.
            AppPreferences.setPositiveActionDone(2, true);
            shareLaunched = true;
            EventTracker.trackShareDialog("positive", button.isChecked(), resolveInfo.activityInfo.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restyles both radios, then shows firstList when check is true and secondList otherwise.
     */
    private void onAppChecked(RadioButton appButton, RadioButton youtubeButton, ShareTargetAdapter adapter, List<ResolveInfo> firstList, List<ResolveInfo> secondList, CompoundButton compoundButton, boolean check) {
        updateRadioStyle(appButton, youtubeButton);

        if (check) {
            adapter.setTargets(firstList);
        } else {
            adapter.setTargets(secondList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same steps as onAppChecked; showShareDialog passes the text list as firstList here.
     */
    private void onLinkChecked(RadioButton appButton, RadioButton youtubeButton, ShareTargetAdapter adapter, List<ResolveInfo> firstList, List<ResolveInfo> secondList, CompoundButton compoundButton, boolean check) {
        updateRadioStyle(appButton, youtubeButton);
        if (check) {
            adapter.setTargets(firstList);
        } else {
            adapter.setTargets(secondList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reorders shareTargets in place. Entries whose package is in the priority list are pulled out
     * in the order they are met, and excluded packages are removed. The rest are sorted by display
     * label, and the pulled-out entries are put back at the front. For example, [Z, P, A] with P a
     * priority package becomes [P, A, Z].
     */
    private void filterShareTargets(@Nullable List<ResolveInfo> shareTargets, Context context, boolean filterExistingApps) {
        if (CommonUtils.isNullOrEmpty(shareTargets)) return;

        // The priority packages differ between the text list (true) and the APK list (false).
        final String[] priorityPackages = filterExistingApps ? new String[]{
                "com.twitter.android", "com.whatsapp", "com.facebook.orca", "com.facebook.katana", "com.facebook.lite",
                "com.viber.voip", "org.telegram.messenger", "com.tencent.mm", "com.skype.raider", "com.bsb.hike",
                "jp.naver.line.android", "com.imo.android.imoim", "com.tencent.mobileqqi", "com.vkontakte.android", "com.perm.kate_new_6"
        } : new String[]{
                "com.sand.airdroid", "com.majedev.superbeam", "com.pushbullet.android",
                "com.pushbullet.android.portal", "cn.xender", "com.bittorrent.sync",
                "com.wetransfer.app.live", "com.lenovo.anyshare.gps", "com.bsb.hike", "com.google.android.gm", "com.google.android.apps.inbox"
        };


        // Entries from these packages are dropped from either list.
        final String[] excludePackages = filterExistingApps ? new String[]{
                "com.welrabex.videoderbeta", "com.welrabex.videoderbeta.debug",
                "com.example.sharedapp"
        } : new String[]{
                "com.welrabex.videoderbeta", "com.welrabex.videoderbeta.debug",
                "com.example.sharedapp"
        };

        Iterator<ResolveInfo> iterator = shareTargets.iterator();
        List<ResolveInfo> priorityTargets = new ArrayList<>();
        while (iterator.hasNext()) {
            ResolveInfo targetInfo = iterator.next();
            // Entries without activityInfo or with a blank package name match neither loop and
            // stay in the sorted remainder.
            for (String priority : priorityPackages) {
                if (targetInfo.activityInfo != null &&
                        !StringUtils.isBlankOrInvalid(targetInfo.activityInfo.packageName)
                        && targetInfo.activityInfo.packageName.equals(priority)
                        ) {
                    iterator.remove();
                    priorityTargets.add(targetInfo);
                    break;
                }
            }

            for (String exclude : excludePackages) {
                if (targetInfo.activityInfo != null &&
                        !StringUtils.isBlankOrInvalid(targetInfo.activityInfo.packageName)
                        && targetInfo.activityInfo.packageName.equals(exclude)
                        ) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Sorting uses the PackageManager's display label, so the order follows the names the user
        // sees.
        Collections.sort(shareTargets, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));

        if (!priorityTargets.isEmpty()) {
            shareTargets.addAll(0, priorityTargets);
        }
    }


    private void updateRadioStyle(RadioButton button1, RadioButton button2) {
        styleRadio(button1);
        styleRadio(button2);
    }

    /**
     * A checked radio shows bold accent text; an unchecked one gets normal weight in a translucent
     * black.
     */
    private void styleRadio(RadioButton radioButton) {
        radioButton.setTypeface(null, radioButton.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        radioButton.setTextColor(radioButton.isChecked() ? radioButton.getResources().getColor(R.color.default_day_accent_color) : 0x77000000);
    }

    /**
     * Closes the two dialogs in separate try blocks, so a failure on one still lets the other
     * close. PromptScheduler calls this before replacing the helper.
     */
    public void dismissDialogs() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
