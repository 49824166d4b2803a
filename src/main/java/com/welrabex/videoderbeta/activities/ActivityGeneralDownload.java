/*
 * Takes a download request from an intent and hands it to a GeneralDownloadDialog. The activity
 * finishes with RESULT_OK or RESULT_CANCELED when the dialog reports success or error through
 * DualCallback. If RemoteConfig is not yet initialised, the intent goes to ActivityInitLoader; if
 * the activity was launched from history, ActivityMain opens instead. The pending intent is stored
 * in a field, set in onCreate or onNewIntent and consumed in onResume.
 */
package com.welrabex.videoderbeta.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.appinit.ActivityInitLoader;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.download.GeneralDownloadDialog;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils.StringUtils;

public class ActivityGeneralDownload extends BaseActivity implements DualCallback {

    private GeneralDownloadDialog downloadManager;
    /**
     * Pending intent to handle. Null means there is nothing to do, and the redirect paths set it
     * to null so that onResume shows no dialog.
     */
    private Intent intent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_download);

        downloadManager = new GeneralDownloadDialog();
        intent = getIntent();

        if (RemoteConfig.getInstance() == null) {
            launchInitLoader();
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // launch from history

            intent = null;

            // The field is cleared first so onResume does not replay the old request; the main
            // screen then opens in a new task.
            Intent i = new Intent(this, ActivityMain.class);
            i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    private void launchInitLoader() {
        // Copies the original intent so that its data and extras reach the init loader.
        Intent i = new Intent(intent);
        i.setClass(this, ActivityInitLoader.class);
        i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        intent = null;

        finish();
    }

    @Override
    protected boolean shouldUseDarkTheme() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the pending intent; onResume runs after onNewIntent and handles it.
        this.intent = intent;
    }

    private void handleIntent() {
        try {
            // Skips activities that are already finishing, for example after a redirect in
            // onCreate.
            if (!isFinishing()) {
                // A deep link is tried first. Otherwise the intent's data URI and the optional
                // thumb, title and extension extras go to the dialog, each left null when absent.
                if (intent != null && !handleDeepLink(intent)) {
                    Uri uri = intent.getData();
                    String thumb = null, customTitle = null, extension = null;

                    if (intent.hasExtra("extra_thumb_url"))
                        thumb = intent.getStringExtra("extra_thumb_url");

                    if (intent.hasExtra("extra_custom_title"))
                        customTitle = intent.getStringExtra("extra_custom_title");

                    if (intent.hasExtra("extra_custom_extension"))
                        extension = intent.getStringExtra("extra_custom_extension");

                    downloadManager.show(uri, customTitle, extension, thumb, this, this);
                }

                // Cleared whether or not a dialog was shown, so a later resume does not show it
                // again.
                intent = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private boolean handleDeepLink(Intent intent) {
        // Only the deep-link action with a non-blank url that matches Patterns.WEB_URL is handled
        // here. Any other case returns false, and handleIntent falls back to the intent's data.
        if ("videoder.deep_link.action.start_download_general".equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            if (!StringUtils.isBlankOrInvalid(url) && Patterns.WEB_URL.matcher(url).matches()) {
                downloadManager.show(Uri.parse(url),
                        intent.getStringExtra("title"),
                        intent.getStringExtra("extension"),
                        intent.getStringExtra("thumbnail"),
                        this,
                        this);

                return true;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        handleIntent();
        ScreenTracker.trackScreen("Activity General Download", this);
    }

    @Override
    public void onInsetsUpdated() {
    }

    @Override
    public void onSuccess(Object o) {
        setResult(Activity.RESULT_OK);
        // The isFinishing check stops finish from being called a second time.
        if (!isFinishing()) finish();
    }

    @Override
    public void onError(Object o) {
        setResult(Activity.RESULT_CANCELED);
        if (!isFinishing()) finish();
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }
}
