/*
 * Decides which social prompt, if any, to show after downloads, driven by remote configuration and
 * per-prompt counters in AppPreferences. scheduleRun either runs at once or posts this Runnable to
 * the main looper. run walks the configured order, shows at most one prompt per call and records
 * the download count at which it was shown. Prompt types map to a like dialog, the APK share
 * dialog from AppShareDialog and a post-sharing dialog fragment.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.appinit.config.remote.SocialSharePromptConfig;
import com.welrabex.videoderbeta.fragments.FbStatusShareDialog;
import com.welrabex.videoderbeta.main.AppPreferences;

public class PromptScheduler implements Runnable {
    private Context context;
    private Handler handler;
    private MaterialDialog likeDialog;
    private FbStatusShareDialog sharePostDialog;
    /**
     * Kept so that a new share prompt can close the dialogs of the previous one.
     */
    AppShareDialog shareHelper;

    public PromptScheduler(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Zero runs synchronously on the caller's thread; any other value runs later on the main
     * thread.
     */
    public void scheduleRun(long afterMillis) {
        if (afterMillis == 0) this.run();
        else handler.postDelayed(this, afterMillis);
    }

    @Override
    public void run() {
        try {
            int initialDownloadCount = AppPreferences.getInitialDownloadCount();
            int downloadCount = AppPreferences.getDownloadCount();

            // Proceeds only when no initial count is recorded or when at least one download has
            // happened since it was recorded.
            if (initialDownloadCount == 0 ||
                    (downloadCount - initialDownloadCount >= 1)) {

                SocialSharePromptConfig socialSharePromptConfig = RemoteConfig.getSocialSharePromptConfigOrDefault();
                int[] order = socialSharePromptConfig.getOrder();

                if (order == null || order.length == 0) return;

                boolean[] shouldForcePositiveActionTill = socialSharePromptConfig.getForceTillPositive();
                int[] afterDownloads = socialSharePromptConfig.getShowAfter();
                int[] maxForcePosTries = socialSharePromptConfig.getMaxForcePosTries();

                // The four config arrays are read by index in parallel, so any length mismatch
                // aborts the whole run.
                if (afterDownloads.length != order.length
                        || afterDownloads.length != shouldForcePositiveActionTill.length
                        || afterDownloads.length != maxForcePosTries.length) return;

                // Only the first prompt that is either unshown or still being forced is
                // considered. The breaks below stop the loop there even when that prompt is not
                // yet due, so later prompts wait behind it.
                for (int i = 0; i < order.length; i++) {
                    int promptType = order[i];
                    int downloadsAwayInterval = afterDownloads[i];
                    boolean forceFollowTillPositiveAction = shouldForcePositiveActionTill[i];

                    // Example: order {1, 2} and showAfter {3, 5}. Prompt 1 was last shown at 10
                    // downloads and prompt 2 never was, so prompt 2 inherits 10 and becomes due at
                    // 15 downloads.
                    int lastShownOnCount = AppPreferences.getLastShownDownloadCount(promptType);
                    if (lastShownOnCount == 0 && i != 0) {
                        //fallback to last shown on count of prev element.
                        lastShownOnCount = AppPreferences.getLastShownDownloadCount(order[i - 1]);
                    }

                    boolean hasShown = AppPreferences.hasPromptShown(promptType);
                    boolean hasDonePositiveAction = AppPreferences.hasDonePositiveAction(promptType);

                    // A never-shown prompt is shown once it is due, and its shown flag and
                    // download count are stored.
                    if (!hasShown) {
                        if (isDue(lastShownOnCount, downloadCount, downloadsAwayInterval)) {
                            showPromptType(promptType);
                            AppPreferences.setLastShownDownloadCount(promptType, downloadCount);
                            AppPreferences.setPromptShown(promptType, true);
                        }

                        break;
                    } else if (forceFollowTillPositiveAction &&
                            !hasDonePositiveAction &&
                            AppPreferences.getForcedShowCount(promptType) < maxForcePosTries[i]
                            ) {
                        // A shown prompt is repeated only while forcing is on, no positive action
                        // is recorded and the forced count stays below maxForcePosTries. Each
                        // repeat raises that count, so a maximum of 2 allows two extra showings.
                        if (isDue(lastShownOnCount, downloadCount, downloadsAwayInterval)) {
                            showPromptType(promptType);
                            AppPreferences.setLastShownDownloadCount(promptType, downloadCount);
                            AppPreferences.setPromptShown(promptType, true);
                            AppPreferences.incrementForcedShowCount(promptType);
                        }

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 is the like dialog, 2 the share dialog and 3 the post dialog. Other values show
     * nothing, though run still records them as shown.
     */
    private void showPromptType(int promptType) {
        switch (promptType) {
            case 1:
                showLikePrompt();
                break;

            case 2:
                showSharePrompt();
                break;

            case 3:
                showFacebookPrompt();
                break;
        }
    }

    /**
     * Replaces any visible like dialog. The like button records the positive action for type 1,
     * which stops forced repeats, before opening the page through CommonUtils.
     */
    private void showLikePrompt() {
        if (likeDialog != null && likeDialog.isShowing()) {
            likeDialog.dismiss();
        }

        likeDialog = new MaterialDialog.Builder(context).customView(R.layout.layout_like_on_facebook, false)
                .backgroundColor(Color.WHITE)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // A Back key-up counts as a negative response; returning false keeps the
                        // default Back handling.
                        if (i == KeyEvent.KEYCODE_BACK) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                                EventTracker.trackFbLikeDialog("negative");
                            }
                            return false;
                        } else return false;
                    }
                })
                .canceledOnTouchOutside(false)
                .show();
        EventTracker.trackFbLikeDialog("displayed");

        likeDialog.findViewById(R.id.like_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.setPositiveActionDone(1, true);
                EventTracker.trackFbLikeDialog("positive");
                CommonUtils.openFacebookPage(context);
                likeDialog.dismiss();
            }
        });
    }

    /**
     * Each share prompt uses a fresh AppShareDialog, after the previous one's dialogs are closed.
     */
    private void showSharePrompt() {
        if (shareHelper != null) {
            shareHelper.dismissDialogs();
        }
        shareHelper = new AppShareDialog(context);
        shareHelper.showApkShare();
    }

    /**
     * Needs context to be an AppCompatActivity, because the fragment is shown through its support
     * fragment manager. Otherwise the cast throws and run's catch prints it.
     */
    private void showFacebookPrompt() {
        if (sharePostDialog != null) {
            try {
                sharePostDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sharePostDialog = FbStatusShareDialog.newInstance();
        sharePostDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "SharePostOnFBDialog");
        EventTracker.trackFbPostDialog("displayed");
    }

    /**
     * Due when at least diffRequired downloads have happened since the recorded count, for example
     * 15 - 10 = 5 >= 5.
     */
    private boolean isDue(int downloadsWhenShown, int currentDownloadCount, int diffRequired) {
        return (currentDownloadCount - downloadsWhenShown) >= diffRequired;
    }
}
