/*
 * Hosts the sign-in web page in a WebView and lets a SignInPresenterImpl drive it through the
 * SignInView methods: loadUrl, runScript, runOnUi, showLoading and hideLoading. Page events go
 * back to the presenter: onUrlChanged fires when a page starts, when progress reaches 100 and when
 * it finishes, and runLoginScript runs after every finished page. onCreate builds the presenter
 * with the arg_fresh flag. onViewCreated sets up the WebView before it attaches the view and loads
 * the login page. onDestroyView detaches the presenter and nulls the view fields, and isViewReady
 * then makes WebView callbacks that arrive late do nothing.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.signin;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.fragments.ytaccount.signin.presenter.SignInPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.signin.presenter.SignInPresenterImpl;
import com.welrabex.videoderbeta.fragments.ytaccount.signin.view.SignInView;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class YoutubeSignInFragment extends Fragment implements View.OnClickListener, SignInView {
    private static final int sdkInt = Build.VERSION.SDK_INT;
    private Handler handler;
    private SignInPresenter presenter;
    /**
     * Holds the running progress animation so the next progress update can cancel it before
     * starting its own.
     */
    private ObjectAnimator progressAnimator;
    private ProgressBar progressBar;
    private TextView subTitle;
    private WebView webView;

    /**
     * Ignores progress while the WebView is hidden by showLoading, so the bar stays indeterminate
     * until hideLoading shows the page again.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (YoutubeSignInFragment.this.isViewReady()) {
                if (YoutubeSignInFragment.this.webView.getVisibility() == View.VISIBLE) {
                    // A progress of 0 has no amount to show, so the bar spins instead; any later
                    // value switches it back to determinate and animates to that value over 200
                    // ms.
                    YoutubeSignInFragment.this.progressBar.setIndeterminate(newProgress == 0);
                    if (YoutubeSignInFragment.this.progressAnimator != null) {
                        YoutubeSignInFragment.this.progressAnimator.cancel();
                    }
                    YoutubeSignInFragment.this.progressAnimator = ObjectAnimator.ofInt(YoutubeSignInFragment.this.progressBar, "progress", new int[]{newProgress});
                    YoutubeSignInFragment.this.progressAnimator.setDuration(200);
                    YoutubeSignInFragment.this.progressAnimator.setInterpolator(new DecelerateInterpolator());
                    YoutubeSignInFragment.this.progressAnimator.start();
                    // At 100 the bar fades out after 300 ms over 600 ms and is then hidden; an
                    // earlier value cancels any fade that is running and makes the bar fully
                    // visible again.
                    if (newProgress == 100) {
                        YoutubeSignInFragment.this.progressBar.animate().alpha(0.0f).setStartDelay(300).setDuration(600).setListener(new HideOnAnimationEnd(YoutubeSignInFragment.this.progressBar)).start();
                        // The presenter can get the same URL up to three times per page, from
                        // here, onPageStarted and onPageFinished, so onUrlChanged must cope with
                        // repeats.
                        YoutubeSignInFragment.this.presenter.onUrlChanged(webView.getUrl());
                        return;
                    }
                    YoutubeSignInFragment.this.progressBar.animate().cancel();
                    YoutubeSignInFragment.this.progressBar.setVisibility(View.VISIBLE);
                    YoutubeSignInFragment.this.progressBar.setAlpha(1.0f);
                }
            }
        }
    }

    private class SignInWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (YoutubeSignInFragment.this.isViewReady()) {
                super.onPageStarted(view, url, favicon);
                YoutubeSignInFragment.this.presenter.onUrlChanged(view.getUrl());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (YoutubeSignInFragment.this.isViewReady()) {
                // The login script runs on each finished page, and only then does the presenter
                // get the URL; the subtitle shows the page's current URL.
                YoutubeSignInFragment.this.presenter.runLoginScript();
                YoutubeSignInFragment.this.presenter.onUrlChanged(view.getUrl());
                YoutubeSignInFragment.this.subTitle.setText(view.getUrl());
            }
        }
    }

    public static YoutubeSignInFragment newInstance(boolean fresh) {
        Bundle args = new Bundle();
        // arg_fresh is read in onCreate and passed to the presenter.
        args.putBoolean("arg_fresh", fresh);
        YoutubeSignInFragment youtubeSignInFragment = new YoutubeSignInFragment();
        youtubeSignInFragment.setArguments(args);
        return youtubeSignInFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no arg_fresh key, the presenter is built with fresh set to true.
        this.presenter = new SignInPresenterImpl(getArguments() != null ? getArguments().getBoolean("arg_fresh", true) : true);
        // Bound to the main looper so runOnUi can post work to the UI thread from any thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yt_sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The locale is updated only when the host is a BaseActivity.
        if (getActivity() != null && (getActivity() instanceof BaseActivity)) {
            ((BaseActivity) getActivity()).updateLocale();
        }
        // The WebView is set up before attachView and loadLoginPage, so any call the presenter makes
        // back into this view finds the fields in place.
        initWebView(view);
        // From here on the presenter may call back into this view, so the WebView, progress bar
        // and subtitle must already be set.
        this.presenter.attachView(this);
        this.presenter.loadLoginPage();
    }

    private void initWebView(View view) {
        this.webView = (WebView) view.findViewById(R.id.web_view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.subTitle = (TextView) view.findViewById(R.id.sub_title);
        // -1 is the ARGB int for opaque white, which also fills the WebView background below.
        this.webView.setDrawingCacheBackgroundColor(-1);
        this.webView.setFocusableInTouchMode(true);
        this.webView.setFocusable(true);
        this.webView.setDrawingCacheEnabled(false);
        this.webView.setWillNotCacheDrawing(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.webView.setAnimationCacheEnabled(false);
            this.webView.setAlwaysDrawnWithCacheEnabled(false);
        }
        this.webView.setBackgroundColor(-1);
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.setSaveEnabled(true);
        this.webView.setNetworkAvailable(true);
        // JavaScript must be on for runScript, because it injects code through javascript: URLs.
        this.webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and up, the user agent comes from NetworkUtils instead of the WebView
            // default.
            this.webView.getSettings().setUserAgentString(NetworkUtils.getUserAgent(getContext()));
        }
        this.webView.setWebViewClient(new SignInWebViewClient());
        this.webView.setWebChromeClient(new ProgressChromeClient());
        WebSettings settings = this.webView.getSettings();
        // Each settings call below is guarded by the API level it applies to.
        if (sdkInt < 18) {
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        if (sdkInt < 17) {
            settings.setEnableSmoothTransition(true);
        }
        if (sdkInt > 16) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (sdkInt >= 21) {
            settings.setMixedContentMode(2);
        } else if (sdkInt >= 21) {
            settings.setMixedContentMode(1);
        }
        // DOM storage, app cache and database storage are turned on so the sign-in page can keep
        // its state between loads.
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(-1);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        // File and content access are allowed, but on API 16 and up, pages loaded from file URLs
        // may not read other files or origins.
        settings.setAllowFileAccess(true);
        if (sdkInt >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (sdkInt >= 21) {
            // Third-party cookies are set for each WebView on API 21 and up; on older versions
            // they are left as they were.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            settings.setMixedContentMode(2);
        }
        view.findViewById(R.id.back_button).setOnClickListener(this);
        // applyTheme must run last here, because it uses the webView and progressBar fields that
        // were just assigned.
        applyTheme(view);
    }

    private void applyTheme(View view) {
        int accent = ThemeStore.accentColor(getContext());
        int primary = ThemeStore.primaryColor(getContext());
        boolean iconColoring = ThemeStore.isDark(getContext());
        int primaryColor = MaterialValueHelper.getPrimaryTextColor(getContext(), ColorUtil.isColorLight(primary));
        ((TextView) view.findViewById(R.id.title)).setTextColor(primaryColor);
        ((TextView) view.findViewById(R.id.sub_title)).setTextColor(ColorUtil.adjustAlpha(primaryColor, 0.65f));
        view.findViewById(R.id.toolbar_bg).setBackgroundColor(primary);
        TintHelper.setTint((ImageView) view.findViewById(R.id.back_button), primaryColor);
        // The over-scroll glow uses the accent color in a dark theme and the primary color
        // otherwise.
        EdgeGlowUtil.setEdgeGlowColor(this.webView, iconColoring ? accent : primary);
        // The accent color is applied to the horizontal progress bar's drawable.
        VideoderUtils.applyHorizontalProgressDrawable(this.progressBar, accent);
    }

    @Override
    public void loadUrl(String url) {
        // WebView timers are shared by all WebViews in the process, so they are resumed first in
        // case they were paused elsewhere.
        this.webView.resumeTimers();
        this.webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // Back goes through the presenter, so the presenter decides whether to go back in
                // the page or leave the screen.
                this.presenter.goBack();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached first so it stops calling this view. Nulling the fields
        // afterward makes isViewReady false, so WebView callbacks that arrive late are ignored.
        this.presenter.attachView(null);
        if (this.webView != null) {
            this.webView.stopLoading();
        }
        this.webView = null;
        this.progressBar = null;
        this.subTitle = null;
        super.onDestroyView();
    }

    // Runs the given script in the loaded page
    @Override
    public void runScript(String script) {
        // Null or empty scripts are skipped, and the "javascript: " prefix makes loadUrl run the
        // code in the current page instead of navigating.
        if (isViewReady() && !StringUtils.isEmpty(new String[]{script})) {
            this.webView.loadUrl("javascript: " + script);
        }
    }

    private boolean isViewReady() {
        // The view is usable only while the fragment is attached to an activity, has its view, and
        // still holds the WebView.
        return (getActivity() == null || getView() == null || this.webView == null) ? false : true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.onResume();
    }

    @Override
    public void runOnUi(Runnable runnable) {
        // Runs at once on the main thread and otherwise posts to the main-thread handler created
        // in onCreate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            this.handler.post(runnable);
        }
    }

    @Override
    public void showLoading() {
        // INVISIBLE keeps the WebView's place in the layout. The fade and progress animation are
        // cancelled and the bar is made indeterminate; if the WebView is already invisible,
        // nothing happens.
        if (isViewReady() && this.webView.getVisibility() != View.INVISIBLE) {
            this.webView.setVisibility(View.INVISIBLE);
            if (this.progressBar.getVisibility() == View.INVISIBLE) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            this.progressBar.animate().cancel();
            this.progressBar.setAlpha(1.0f);
            if (this.progressAnimator != null) {
                this.progressAnimator.cancel();
            }
            this.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void hideLoading() {
        // Only shows the WebView again; the bar is left for the next progress updates to fill and
        // fade.
        if (isViewReady() && this.webView.getVisibility() != View.VISIBLE) {
            this.webView.setVisibility(View.VISIBLE);
        }
    }
}
