/*
 * Runs the startup screen: it builds a queue of one-off setup jobs from stored preferences, runs
 * them one at a time, then passes the launch intent to IntentHandler and closes. Each job reports
 * back through the shared taskListener, which advances the queue, shows a privacy, verification or
 * error dialog, or ends loading. The queue is held in pendingTasks and the running job in
 * currentTask. Every path that advances the queue must check that pendingTasks is non-empty before
 * calling nextTask, because nextTask removes index 0. A finished config fetch can append more jobs
 * to the same queue, and loading ends only after at least 2.3 seconds on screen.
 */
package com.welrabex.videoderbeta.appinit;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.NetworkConfigLoader;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.script.RemoteScript;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.ui.customviews.SimpleProgressView;
import com.welrabex.videoderbeta.utils.DeviceIdProvider;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.privacy.PrivacyDialogHelper;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.premium.verifier.model.VerificationResponse;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

public class ActivityInitLoader extends BaseActivity {

    /**
     * Jobs still to run, executed front to back. updateInsets rebuilds this list from scratch on
     * every beginLoading call, so a retry starts with a fresh queue.
     */
    private ArrayList<AsyncOperation> pendingTasks;
    /**
     * The job now executing. Its callback is detached and it is cancelled before the next job
     * replaces it, so a late result from it cannot advance the queue twice.
     */
    private AsyncOperation currentTask;
    /**
     * Time the first job started, set in advanceAfterDelay; finishLoading measures elapsed time
     * from here.
     */
    private long startTime;
    private Handler handler;
    private SimpleProgressView progressView;
    private ImageView iconView;
    private TextView titleView;
    private View iconBackground;
    /**
     * Shared by the slow 40-second fill and the 300 ms finishing fill. Each start cancels the
     * previous animator first, so two animators never drive the view at once.
     */
    private ObjectAnimator progressAnimator;
    /**
     * Holds only the premium verification dialog. The error dialog from showErrorDialog is never
     * stored here, so onResume and dismissDialog never touch it.
     */
    private MaterialDialog dialog;
    /**
     * Answer to the privacy dialog shown when the config fetch fails with code 6. Agreeing
     * restarts the progress fill and re-runs the same ConfigLoader, which is still currentTask.
     * Declining exits the app, unless the terms were agreed before; in that case it opens the
     * delete-user-information link and returns false instead of true.
     */
    private PrivacyDialogHelper.AgreementCallback dialogCallback = new PrivacyDialogHelper.AgreementCallback() {
        @Override
        public boolean decide(boolean agree) {
            if (agree) {
                startProgressAnimation();
                currentTask.execute();
            } else {
                if (PrivacyDialogHelper.hasAgreedToTerms()) {
                    VideoderUtils.launchViewIntent("videoder://delete_user_information", ActivityInitLoader.this);
                    return false;
                }
                VideoderUtils.exitApp(ActivityInitLoader.this);
            }
            return true;
        }
    };

    // region: listener
    private AsyncOperation.ResponseCallback<InitResult> taskListener = new AsyncOperation.ResponseCallback<InitResult>() {
        @Override
        public void onResponse(InitResult response) {
            handleResult(response);
        }

        // Results that arrive while the activity is finishing are ignored. A result counts as
        // success only when it is flagged successful and also names the job that produced it.
        // Anything else goes to the error path, together with the job from getNextStep.
        public void handleResult(InitResult response) {
            if (isFinishing()) {
                return;
            }
            if (response.isSuccess() && response.getResult() != null) {
                handleTaskDone(response.getResult());
            } else {
                handleTaskError(response.getNextStep(), response.getError());
            }
        }

        public void handleTaskDone(AsyncOperation task) {
            // This must run before the size check. onConfigFetched may append script update jobs,
            // so a queue that was empty can become non-empty and loading continues instead of
            // finishing.
            if (task instanceof ConfigLoader) {
                onConfigFetched();
            }
            if (pendingTasks.size() == 0) {
                finishLoading();
            } else {
                nextTask();
            }
        }

        // The checks run in a fixed order. The privacy case comes first. Next, critical jobs
        // (AdIdTask always reports critical) stop loading behind an error dialog. Then a failed
        // PremiumVerifier shows its own dialog. Any other failure is skipped, and the queue moves
        // on as if the job had succeeded.
        public void handleTaskError(AsyncOperation task, Error error) {
            if (isFinishing()) {
                return;
            }
            // code 6: the privacy terms still have to be accepted
            if (error.getCode() == 6 && task instanceof ConfigLoader) {
                // The fill stops while the dialog waits; dialogCallback restarts it on agreement.
                cancelProgressAnimation();
                new PrivacyDialogHelper(ActivityInitLoader.this, dialogCallback).showDelayed(((ConfigLoader) task).getConfig(), 10);
            } else if (isCriticalFailure(task)) {
                showErrorDialog(error);
            } else if (task instanceof PremiumVerifier) {
                showVerificationError(((PremiumVerifier) task).getResponse());
            } else {
                if (pendingTasks.size() == 0) {
                    finishLoading();
                } else {
                    nextTask();
                }
            }
        }
    };
    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the premium verification flow
        if (requestCode == 1232) {
            // The result is forwarded only to a verifier that is still running. If the verifier
            // already finished, or another job is current, the queue simply continues.
            if (currentTask != null && currentTask.isRunning() && currentTask instanceof PremiumVerifier) {
                ((PremiumVerifier) currentTask).onActivityResult(resultCode, data);
            } else if (pendingTasks.size() == 0) {
                finishLoading();
            } else nextTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialise the cookie manager and a WebView once up front
        try {
            // Any exception here is swallowed, so startup continues even if WebView creation
            // fails.
            CookieSyncManager.createInstance(this);
            new WebView(this).destroy();
        } catch (Exception e) {
        }

        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.activity_loader);

        progressView = (SimpleProgressView) findViewById(R.id.init_loader_progress);
        iconBackground = findViewById(R.id.icon_bg);
        progressView.setMax(1000);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        // All four views start invisible, and the icon pair starts 20 dp lower, so the intro
        // animations can fade them in and slide them up to their layout position.
        iconView.setAlpha(0.0f);
        titleView.setAlpha(0.0f);
        iconBackground.setAlpha(0.0f);
        progressView.setAlpha(0.0f);
        iconView.setTranslationY(AppUtils.dpToPx(20.0f));
        iconBackground.setTranslationY(AppUtils.dpToPx(20.0f));
        applyTheme();
        // A stored force-close time still in the future closes the screen at once. Resetting it to
        // 0 lets the following launch load normally.
        if (AppPreferences.getForceCloseAppUntil() > System.currentTimeMillis()) {
            finish();
            AppPreferences.setForceCloseAppUntil(0);
        } else {
            beginLoading(true);
        }
    }

    /**
     * Builds the queue; if it is empty, jumps straight to launchMainActivity with no animation.
     * Otherwise the intro animations start, and the first job runs 600 ms later unless the
     * activity is finishing by then. The retry button passes false, which shows the progress bar
     * after 200 ms instead of 1100 ms.
     */
    private void beginLoading(boolean bShowIntroAnim) {
        updateInsets();
        if (pendingTasks.size() > 0) {
            progressView.setProgress(0);
            animateTitleIn(bShowIntroAnim);
            animateIconIn();
            findViewById(android.R.id.content).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    advanceAfterDelay();
                }
            }, 600);
        } else launchMainActivity();
    }

    /**
     * Decides which jobs this launch needs and queues them in execution order: network settings,
     * device id, remote config and task repair. setupWindow and checkLocaleChanged then add the
     * YouTube API check and premium verification.
     */
    private void updateInsets() {
        pendingTasks = new ArrayList<>();
        if (!AppPreferences.isNetworkSettingsInitialized()) {
            NetworkConfigLoader loader = new NetworkConfigLoader(getApplicationContext());
            loader.setCallback(taskListener);
            pendingTasks.add(loader);
        }
        if (DeviceIdProvider.getDeviceId() == null) {
            AdIdTask adTask = new AdIdTask(this);
            adTask.setCallback(taskListener);
            pendingTasks.add(adTask);
        }
        RemoteConfig config = RemoteConfig.getInstance();
        // The config is refetched when none is loaded, when the privacy dialog is due, or when the
        // one-shot force flag is set. The flag is cleared first, so it triggers only a single
        // fetch.
        if (config == null || PrivacyDialogHelper.shouldShowPrivacy(null) ||
                AppPreferences.isTaskDone("force_config_fetch_on_init")) {
            AppPreferences.setTaskDone("force_config_fetch_on_init", false);
            ConfigLoader loader = new ConfigLoader(getApplicationContext(), true);
            loader.setCallback(taskListener);
            pendingTasks.add(loader);
        }

        boolean ffmpegWorks = FfmpegHelper.isFfmpegCurrent(this);

        TaskLoader loader = new TaskLoader();
        boolean hasTask = loader.hasDownloadTasks() || loader.hasConversionTasks() || loader.hasMuxingTasks();

        boolean hasMigrated = AppPreferences.hasMigrated();
        // Both branches end with the same rule: repair is skipped only when no download,
        // conversion or muxing task exists and ffmpeg is current. Example: hasMigrated false, no
        // tasks and ffmpeg current gives true and stores hasMigrated. Any existing task queues
        // TaskRepairTask whatever the flag says.
        boolean doesntNeedMigration = (hasMigrated && !hasTask && ffmpegWorks);
        if (!doesntNeedMigration && !hasTask && ffmpegWorks) {
            doesntNeedMigration = true;
            AppPreferences.setHasMigrated(true);
        }

        if (!doesntNeedMigration) {
            TaskRepairTask task = new TaskRepairTask(getApplicationContext());
            task.setCallback(taskListener);
            pendingTasks.add(task);
        }

        setupWindow();

        checkLocaleChanged();

    }

    private void setupWindow() {
        // Queues the YouTube API check only when no account info is stored.
        if (YtAccountStore.loadAccountInfo(this, false) == null) {
            YoutubeApiCheckTask task = new YoutubeApiCheckTask(getApplicationContext());
            task.setCallback(taskListener);
            pendingTasks.add(task);
        }
    }

    private void checkLocaleChanged() {
        // Queues a PremiumVerifier when premium is not unlocked and shouldShowUpdatePrompt agrees.
        // onVerificationSkip and onResume call this again to queue another verification attempt.
        if (!AppPreferences.isPremiumUnlocked() && VideoderUtils.shouldShowUpdatePrompt(getApplicationContext())) {
            PremiumVerifier task = new PremiumVerifier(this);
            task.setCallback(taskListener);
            pendingTasks.add(task);
        }
    }

    /**
     * Starts the clock for finishLoading's minimum display time. If the queue is empty at this
     * point, loading ends directly.
     */
    private void advanceAfterDelay() {
        startTime = System.currentTimeMillis();
        if (pendingTasks.size() == 0) {
            finishLoading();
        } else {
            startProgressAnimation();
            nextTask();
        }
    }

    /**
     * The fill is time-based, not tied to the job count. It moves linearly toward 1000 over 40
     * seconds, gaining about 25 units per second, until finishLoading completes it.
     */
    private void startProgressAnimation() {
        cancelProgressAnimation();
        progressAnimator = ObjectAnimator.ofInt(progressView, "progress", 1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(40 * 1000);
        progressAnimator.start();
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    /**
     * Precondition: pendingTasks is non-empty, since remove(0) throws otherwise; every caller
     * checks the size first.
     */
    private void nextTask() {
        if (currentTask != null) {
            currentTask.setCallback(null);
            currentTask.cancel();
            currentTask = null;
        }
        currentTask = pendingTasks.remove(0);
        currentTask.execute();
    }

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies only when the Play Store is available and the verification dialog is still open
        // on return, for example after the user left for the Play Store. The dialog is closed, a
        // fresh verification is queued and the queue advances.
        if (PremiumVerifier.isPlayStoreAvailable(getApplicationContext())) {
            if (dialog != null && dialog.isShowing()) {
                dismissDialog();
                checkLocaleChanged();
                if (pendingTasks.size() == 0) {
                    finishLoading();
                } else {
                    nextTask();
                }
            }
        }
    }

    private void showVerificationError(final VerificationResponse response) {
        // The dialog cannot be cancelled and does not dismiss itself, so each handler decides
        // whether it closes. Normally positive proceeds, the negative retry button appears only
        // when the error is retryable, and neutral opens the Play Store or contacts support; there
        // is no support button for code 979. For code 998, positive becomes update, negative is
        // removed and neutral proceeds.
        dismissDialog();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.adfree_verification_error)
                .content(response.getVerificationError().getErrorHumanDisplayableStringRes()).cancelable(false).autoDismiss(false)
                .onPositive((materialDialog, dialogAction) -> onVerificationRetry(response, materialDialog, dialogAction))
                .onNegative((materialDialog, dialogAction) -> onVerificationSkip(materialDialog, dialogAction))
                .onNeutral((materialDialog, dialogAction) -> onVerificationAlternate(response, materialDialog, dialogAction));
        if (response.getVerificationError().isRetryable()) {
            builder.negativeText(R.string.retry);
        }
        if (response.getVerificationError().showPlaystoreOption()) {
            builder.neutralText(R.string.open_play_store);
        } else if (response.getVerificationError().getErrorCode() != 979) {
            builder.neutralText(R.string.contact_our_support_team);
        }
        builder.positiveText(R.string.proceed_to_app);
        // 998: the installed app version is outdated
        if (response.getVerificationError().getErrorCode() == 998) {
            builder.positiveText(R.string.update);
            builder.negativeText(null);
            builder.neutralText(R.string.proceed_to_app);
        }
        dialog = builder.build();
        dialog.show();
    }

    private void onVerificationRetry(VerificationResponse response, MaterialDialog materialDialog, DialogAction dialogAction) {
        // For code 998 this button opens the default link and leaves the dialog open. Otherwise it
        // records the failure time, continues the queue without verification and closes the
        // dialog.
        if (response.getVerificationError().getErrorCode() == 998) {
            VideoderUtils.openDefaultLink(getBaseContext());
        } else {
            AppPreferences.setLastPremiumVerificationFailedOn(System.currentTimeMillis());
            if (pendingTasks.size() == 0) {
                finishLoading();
            } else {
                nextTask();
            }
            materialDialog.dismiss();
        }
    }

    private void onVerificationSkip(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Appends a new verifier before advancing, so this retry runs after any jobs already
        // waiting. It runs at once if the queue was empty, and adds nothing if checkLocaleChanged
        // declines.
        checkLocaleChanged();
        if (pendingTasks.size() == 0) {
            finishLoading();
        } else {
            nextTask();
        }
        materialDialog.dismiss();
    }

    private void onVerificationAlternate(VerificationResponse response, MaterialDialog materialDialog, DialogAction dialogAction) {
        // Under code 998 this is the proceed button and behaves like the positive button does for
        // other errors. With the Play Store option it opens the default link and keeps the dialog
        // open; otherwise it sends an error report and closes.
        if (response.getVerificationError().getErrorCode() == 998) {
            AppPreferences.setLastPremiumVerificationFailedOn(System.currentTimeMillis());
            if (pendingTasks.size() == 0) {
                finishLoading();
            } else {
                nextTask();
            }
            materialDialog.dismiss();
        } else if (response.getVerificationError().showPlaystoreOption()) {
            VideoderUtils.openDefaultLink(getBaseContext());
        } else {
            new ErrorReporter().reportPremiumVersionError(getBaseContext(), response);
            materialDialog.dismiss();
        }
    }

    // region: critical tasks

    private boolean isCriticalFailure(AsyncOperation task) {
        // A job stops loading only if it implements CriticalTask and also reports true at runtime.
        return task instanceof CriticalTask && ((CriticalTask) task).isCritical();
    }

    // endregion

    private void finishLoadingAnimationReset() {
        try {
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            // Completes the bar to 1000 in 300 ms from wherever the slow fill stopped; any
            // exception here is ignored.
            progressAnimator = ObjectAnimator.ofInt(progressView, "progress", 1000);
            progressAnimator.setDuration(300);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        } catch (Exception e) {
        }
    }

    private void finishLoading() {
        finishLoadingAnimationReset();
        // Keeps the screen up for at least 2300 ms after the first job started. Example: jobs done
        // after 800 ms give diff 1500, so the launch is posted 1.5 s later. Done after 2250 ms
        // gives diff 50, which is at most 100, so the launch happens at once. Math.max stops a
        // clock that went backwards from stretching the wait past 2300 ms.
        long diff = 2300 - Math.max(0, System.currentTimeMillis() - startTime);
        if (diff <= 100) {
            launchMainActivity();
        } else {
            DependencyProvider.getInstance().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchMainActivity();
                }
            }, diff);
        }
    }

    private void launchMainActivity() {
        // The ad fetch is started before handing over; the empty listener means its outcome is
        // ignored.
        prefetchAd();
        IntentHandler intentHandler = new IntentHandler(ActivityInitLoader.this);
        intentHandler.handleIntent(getIntent());

        // The loader finishes itself after every hand-off, removing it from the back stack.
        finish();
    }

    private void prefetchAd() {
        AdResponse ad = VideoderUtils.getAdModel(5);
        if (ad != null) {
            AdShowHelper.fetch(ad, 2, null, new AdPlacementListener() {
                @Override
                public void onAdError(AdResponse response) {
                }

                @Override
                public void onAdReady(BaseAd ad) {
                }
            });
        }
    }

    private void showErrorDialog(Error error) {
        if (isFinishing()) return;
        try {
            // Hiding the bar marks loading as stopped. Exit finishes the activity, and retry calls
            // beginLoading(false), which rebuilds the whole queue.
            progressView.setVisibility(View.GONE);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // Title and content are set only when non-empty; Error falls back to generic text for
            // unknown codes.
            if (!TextUtils.isEmpty(error.getErrorMessage(this))) {
                builder.title(error.getErrorMessage(this));
            }
            if (!TextUtils.isEmpty(error.getErrorDescription(this))) {
                builder.content(error.getErrorDescription(this));
            }
            builder.positiveText(R.string.exit).cancelable(false).canceledOnTouchOutside(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    finish();
                }
            }).negativeText(R.string.retry).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    beginLoading(false);
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onInsetsUpdated() {

    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Jobs are cancelled only on a real finish, with callbacks detached first so no result
        // reaches a closed activity. A plain pause leaves them running.
        if (isFinishing()) {
            cancelAllTasks();
        }
    }

    private void cancelAllTasks() {
        if (currentTask != null) {
            currentTask.setCallback(null);
            currentTask.cancel();
            currentTask = null;
        }
        for (AsyncOperation task : pendingTasks) {
            task.setCallback(null);
            task.cancel();
        }
        pendingTasks.clear();
    }

    private void applyTheme() {
        // Dark themes use translucent white for the track and title. Light themes use theme
        // divider colours and translucent black text.
        if (ThemeStore.isDark(this)) {
            iconBackground.setVisibility(View.VISIBLE);
            ATH.setStatusbarColor(getWindow(),
                    ATHUtil.resolveColor(this, R.attr.colorBackgroundElevation3));
            progressView.setProgressColor(ThemeStore.accentColor(this));
            progressView.setTrackColor(ColorUtil.withAlpha(Color.WHITE, 0.3f));
            titleView.setTextColor(ColorUtil.withAlpha(Color.WHITE, 0.75f));
        } else {
            iconBackground.setVisibility(View.INVISIBLE);
            ATH.setStatusbarColor(getWindow(),
                    ATHUtil.resolveColor(this, R.attr.dividerBackgroundElevation1));
            progressView.setProgressColor(ThemeStore.accentColor(this));
            progressView.setTrackColor(ATHUtil.resolveColor(this, R.attr.dividerBackgroundElevation2));
            titleView.setTextColor(ColorUtil.withAlpha(Color.BLACK, 0.55f));
        }
    }

    private void animateIconIn() {
        iconView.setVisibility(View.VISIBLE);
        iconBackground.setVisibility(View.VISIBLE);
        // Icon and backdrop fade in and rise 20 dp together over 500 ms after a 400 ms delay,
        // before the title starts at 1100 ms.
        iconView.animate()
                .alpha(1.0f)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setStartDelay(400)
                .start();

        iconBackground.animate()
                .alpha(1.0f)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setStartDelay(400)
                .start();
    }

    private void animateTitleIn(boolean bShowIntroAnim) {
        // Resets the bar to zero before showing it, so a retry after an error starts from an empty
        // bar.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressView.setProgress(0);
        titleView.setVisibility(View.VISIBLE);
        titleView.animate()
                .alpha(1.0f)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator(1.2f))
                .setStartDelay(1100)
                .start();

        progressView.setAlpha(0.0f);
        progressView.setVisibility(View.VISIBLE);
        progressView.animate()
                .alpha(1.0f)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator(1.2f))
                .setStartDelay(bShowIntroAnim ? 1100 : 200)
                .start();
    }

    // region other stuff

    /** Queues an update of each script the loaded config names, so the browser finds them cached. */
    private void onConfigFetched() {
        // Script update jobs are appended behind anything already queued. A missing extractor
        // config or a null script adds nothing.
        RemoteConfig config = RemoteConfig.getInstance();
        if (config == null || config.getExtractorConfig() == null) {
            return;
        }
        for (RemoteScript script : new RemoteScript[]{config.getExtractorConfig().getPrimaryScript(), config.getExtractorConfig().getSecondaryScript()}) {
            if (script != null) {
                ConfigUpdateTask task = new ConfigUpdateTask(getApplicationContext(), script);
                task.setCallback(taskListener);
                pendingTasks.add(task);
            }
        }
    }
    // endregion
}
