/*
 * Decides whether remotely configured privacy terms must be shown and, if so, presents them in a
 * dialog that cannot be cancelled, with the terms page loaded in a WebView. Agreement is cached
 * under the key "privacy_terms_agreed_to" and compared by version, so a new version of the terms
 * asks again. showDelayed re-runs the decision on the main thread, builds the dialog and shows it.
 * The AgreementCallback decides whether either button closes the dialog.
 */
package com.welrabex.videoderbeta.utils.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.remote.PrivacyTerms;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;

import minelio.norderia.com.internal.AppUtils.StringUtils;

public class PrivacyDialogHelper {

    /**
     * Redirect-tracking flags shared by the WebViewClient callbacks; together they keep the
     * WebView hidden until a page finishes without a redirect.
     */
    private boolean pageLoading = false;
    private boolean redirected = false;
    private boolean hasLoaded = false;
    private Context context;
    private Handler handler;
    private MaterialDialog dialog;
    private AgreementCallback callback;

    public PrivacyDialogHelper(Context context, AgreementCallback callback) {
        this.context = context;
        // Posting to the main looper runs the delayed show on the UI thread, whichever thread
        // calls showDelayed.
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    /**
     * Returns false when there are no terms or no URL, or when the stored version matches; returns
     * true only when the terms require agreement. Terms that need no agreement are stored as
     * agreed, so they are not checked again until their version changes.
     */
    public static boolean shouldShowPrivacy(@Nullable RemoteConfig config) {
        PrivacyTerms terms = resolveTerms(config);

        if (terms == null || StringUtils.isBlankOrInvalid(terms.getUrl())) {
            return false;
        }

        if (matchesStoredTerms(terms)) {
            return false;
        }

        if (terms.isAgreementRequired()) {
            return true;
        }

        storeAgreement(terms);
        return false;
    }

    /**
     * A null config falls back to the shared RemoteConfig instance; any missing level returns
     * null.
     */
    public static PrivacyTerms resolveTerms(RemoteConfig config) {
        if(config == null){
            config = RemoteConfig.getInstance();
        }

        if (config != null && config.getGeneralConfig() != null && config.getGeneralConfig().getPrivacyAgreementConfig() != null) {
            return config.getGeneralConfig().getPrivacyAgreementConfig();
        }

        return null;
    }

    /**
     * True for a stored agreement of any version, unlike matchesStoredTerms, which also compares
     * versions.
     */
    public static boolean hasAgreedToTerms() {
        final PrivacyTerms privacyTerms =  CacheHelper.get(true, "privacy_terms_agreed_to", PrivacyTerms.class);
        return privacyTerms != null;
    }

    private static boolean matchesStoredTerms(PrivacyTerms terms) {
        PrivacyTerms privacyTerms = CacheHelper.get(true, "privacy_terms_agreed_to", PrivacyTerms.class);
        return privacyTerms != null && privacyTerms.getVersion() == terms.getVersion();
    }


    private static void storeAgreement(PrivacyTerms terms) {
        CacheHelper.put(true, "privacy_terms_agreed_to", terms, PrivacyTerms.class, -1);
    }

    public void showDelayed(final RemoteConfig config, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The decision is checked again when the delay ends, so terms agreed in the
                    // meantime are not shown, and a dialog that is already showing is not doubled.
                    // Exceptions are ignored, and the dialog is then simply not shown.
                    if (shouldShowPrivacy(config) && (dialog == null || !dialog.isShowing())) {
                        dismissDialog();
                        PrivacyTerms terms = resolveTerms(config);
                        if (terms != null) {
                            dialog = createDialog(terms);
                            fitDialogWindow(dialog);
                            dialog.show();
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        }, delay);
    }

    private void fitDialogWindow(Dialog dialog) {
        try {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MaterialDialog createDialog(final PrivacyTerms terms) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.positiveText(R.string.agree);
        builder.negativeText(R.string.disagree);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        // With auto-dismiss off, either button closes the dialog only when the callback returns
        // true.
        builder.autoDismiss(false);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Declining clears any stored agreement, so the terms count as not agreed again.
                if(callback.decide(false)){
                    CacheHelper.remove(true, "privacy_terms_agreed_to");
                    dialog.dismiss();
                }
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The agreement is stored before the callback is asked, so it stays recorded even
                // if the callback keeps the dialog open.
                storeAgreement(terms);
                if(callback.decide(true)){
                    dialog.dismiss();
                }
            }
        });
        builder.keyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for the release of the back key, which marks that event as handled.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        builder.backgroundColor(Color.WHITE);
        builder.customView(R.layout.dialog_privacy_agreement, false);

        final MaterialDialog dialog = builder.build();

        final WebView webView = (WebView) dialog.findViewById(R.id.web_view);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        final TextView helpHeaderTextView = (TextView) dialog.findViewById(R.id.title);


        helpHeaderTextView.setText(
                StringUtils.isBlankOrInvalid(terms.getTitle()) ? context.getString(R.string.privacy_policy) : terms.getTitle()
        );
        // The WebView stays hidden behind the progress bar until onPageFinished reveals it.
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        VideoderUtils.tintProgressBar(progressBar, context.getResources().getColor(R.color.default_day_accent_color));
        EdgeGlowUtil.setEdgeGlowColor(webView);

        WebSettings mWebSettings;
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // Skipping the cache means the latest terms page is loaded each time.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // WebView timers are global across the process, so this resumes timers that another
        // WebView may have paused.
        webView.resumeTimers();
        webView.setHorizontalScrollBarEnabled(false);
        mWebSettings.setLoadWithOverviewMode(true);
        // An initial scale of 1 with a wide viewport and overview mode lets the page zoom out to
        // fit the dialog's width.
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoading = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A URL change arriving before any page has finished counts as a redirect.
                if (!pageLoading) {
                    redirected = true;
                }

                pageLoading = false;

                // mailto links open an email intent with the parsed subject and body and no
                // recipients, then reload the page.
                if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    VideoderUtils.sendEmailIntent(context.getApplicationContext(), mailTo.getSubject(), mailTo.getBody(), new String[]{});
                    view.reload();
                    return true;
                } else if (url.startsWith("videoder://")) {
                    VideoderUtils.launchViewIntent(url, context);
                    view.reload();
                    return true;
                } else if (hasLoaded) {
                    // Links opened after the first page load leave the dialog
                    VideoderUtils.launchViewIntent(url, context.getApplicationContext());
                    return true;
                }

                // Returning false lets the WebView load the URL itself, which applies to every
                // link before the first page finishes.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Trace: on the first load, with no redirect, pageLoading becomes true and the
                // page is revealed; after a redirect, the flag is cleared and the final URL is
                // loaded again, so the page appears on the next finish.
                if (!redirected) {
                    pageLoading = true;
                }

                if (pageLoading && !redirected) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    redirected = false;
                    view.loadUrl(url);
                }

                // Set after any finish, including one that reloads after a redirect, so later
                // ordinary links leave the dialog.
                hasLoaded = true;
            }
        });

        // The terms URL is loaded with client parameters appended.
        webView.loadUrl(VideoderUtils.appendClientParams(context, terms.getUrl()));

        return dialog;

    }

    /**
     * Hides rather than dismisses the old dialog and clears the reference so a new one can be
     * built.
     */
    private void dismissDialog(){
        try {
            if(dialog != null){
                dialog.hide();
            }
            dialog = null;
        }catch (Exception e){}
    }

    /**
     * Its return value decides whether the pressed button closes the dialog.
     */
    public static interface AgreementCallback{
        boolean decide(boolean didUserAgree);
    }
}
