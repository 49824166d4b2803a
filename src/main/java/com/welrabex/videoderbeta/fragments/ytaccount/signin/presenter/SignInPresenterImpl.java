/*
 * Drives a web sign-in page and, once the page is logged in, finishes the account switch.
 * attachView creates the LoginInfoExtractor and remembers the code of the stored user.
 * loadLoginPage and runLoginScript use the extractor's LoginInfo to pick the page URL and the
 * script to inject. onUrlChanged watches YouTube URLs and, when LoginInfo says the page is logged
 * in, calls startSignIn either directly or after AccountChangeCheckTask reports a changed account.
 * startSignIn runs a status request in the background, clears cached data on success and tells the
 * host activity that the account changed.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.signin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.config.YtConfigBus;
import com.welrabex.videoderbeta.extractor.LoginInfoExtractor;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.media_detail.a.a.a.MediaDetailCache;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.BackgroundLoader;
import com.welrabex.videoderbeta.fragments.ytaccount.signin.view.SignInView;
import com.welrabex.videoderbeta.pulse.PulseTask;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.status.StatusResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;
import minelio.norderia.com.internal.model.LoginInfo;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONObject;

public class SignInPresenterImpl implements SignInPresenter {
    @Nullable
    private SignInView view;
    LoginInfoExtractor mediaFetcher;
    BackgroundLoader<Boolean> loadingTask;
    /**
     * When true, the plain login URL is used and any logged-in YouTube page starts sign-in without
     * an account check.
     */
    private boolean skipUrlCheck;
    /**
     * Code of the user stored when the view was attached; a blank value means there is no earlier
     * account to compare against.
     */
    private String accountName;
    AccountChangeCheckTask accountCheckTask;

    public SignInPresenterImpl(boolean skipUrlCheck) {
        this.skipUrlCheck = skipUrlCheck;
    }

    @Override
    public void attachView(@Nullable SignInView view) {
        this.view = view;
        if(view != null) {
            // A fresh extractor is made for each attached view, since it is built from that view's
            // context.
            mediaFetcher = new LoginInfoExtractor(view.getContext(), createTestMedia());

            YtAccountInfo accountInfo = YtAccountStore.loadAccountInfo(view.getContext(), true);
            if(accountInfo != null && accountInfo.hasUser()) {
                accountName = accountInfo.getUser().getJsCode();
            }
        }
    }

    @Override
    public void loadLoginPage() {
        SignInView view = this.view;
        if(view == null) return;

        LoginInfo loginInfo = (LoginInfo) mediaFetcher.executeSync();
        if(loginInfo != null) {
            // The switch URL is preferred, unless skipUrlCheck is set or the switch URL is blank,
            // in which case the login URL is loaded.
            String url = skipUrlCheck || AppUtils.StringUtils.isBlankOrInvalid(loginInfo.getSwitchUrl()) ? loginInfo.getLoginUrl() : loginInfo.getSwitchUrl();
            view.loadUrl(url);
        }
    }

    private Media createTestMedia() {
        return new Media("Sgp0WDMH88g", "https://www.youtube.com/watch?v=Sgp0WDMH88g",
                "Youtube", "Temp");
    }

    @Override
    public void goBack() {
        SignInView view = this.view;
        if(view != null) {
            ((Activity) view.getContext()).onBackPressed();
        }
    }

    @Override
    public void runLoginScript() {
        SignInView view = this.view;
        if(view == null) return;

        LoginInfo loginInfo = (LoginInfo) mediaFetcher.executeSync();
        // Nothing is injected when no LoginInfo is returned or its script is blank.
        if(loginInfo == null || AppUtils.StringUtils.isBlankOrInvalid(loginInfo.getJsCode())) return;

        view.runScript(loginInfo.getJsCode());
    }

    @Override
    public void onUrlChanged(String url) {
        SignInView view = this.view;
        if(view == null || AppUtils.StringUtils.isBlankOrInvalid(url)) return;

        // The loading indicator covers YouTube pages and is hidden on any other URL, such as a
        // sign-in form on another domain.
        if(url.matches("(https?://)?(www\\.|m.)?youtube.com.*"))
            view.showLoading();
        else
            view.hideLoading();

        if (url.matches("(https?://)?(www\\.|m.)?youtube.com.*")) {
            LoginInfo loginInfo = (LoginInfo) mediaFetcher.executeSync();
            if(loginInfo == null || !loginInfo.isLoggedIn()) return;

            // Sign-in starts at once when the check is skipped, when there is no earlier account,
            // or when the page is the bare mobile home URL with at most a trailing slash and a
            // query string; a mobile page with a path goes through the account check instead.
            if(skipUrlCheck || AppUtils.StringUtils.isBlankOrInvalid(accountName)) {
                startSignIn();
            } else if(url.matches("(?:https?://)?m\\.youtube\\.com/?(\\?.*)?")) {
                startSignIn();
            } else {
                // Only the newest check is kept, so a previous one is cancelled before the new one
                // starts.
                if(accountCheckTask != null) {
                    accountCheckTask.cancel();
                }

                accountCheckTask = new AccountChangeCheckTask(view.getContext(), accountName, new AsyncOperation.ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(final Boolean loggedIn) {
                        SignInView signInView = SignInPresenterImpl.this.view;
                        if(signInView != null) {
                            signInView.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    // Sign-in starts only when the stored account differs from
                                    // accountName; for example, an accountName of a and a stored
                                    // code of b gives true.
                                    if(loggedIn) {
                                        startSignIn();
                                    }
                                }
                            });
                        }
                    }

                });

                accountCheckTask.start();
            }
        }
    }

    private void startSignIn() {
        SignInView view = this.view;
        // A non-null loadingTask blocks a second start. It is reset on failure or when the result
        // is dropped, but it stays set after a success, so later starts are ignored.
        if(view == null || loadingTask != null) return;

        view.showLoading();
        loadingTask = new BackgroundLoader<>();
        loadingTask.load(view.getContext(), view.getContext().getString(R.string.please_wait),
                new BackgroundLoader.Task<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        SignInView uiThreadView = SignInPresenterImpl.this.view;
                        // The view may be detached while the task runs, so it is read into a local
                        // and checked before use.
                        if(uiThreadView == null || uiThreadView.getContext() == null) {
                            return false;
                        }

                        // A request without payload is parsed as a StatusResult, and a null result
                        // counts as failure.
                        YtApiExtractor ytRequest = new YtApiExtractor(uiThreadView.getContext()
                                , new YtApiExtractor.RunParams(0, null));
                        JSONObject result = (JSONObject) ytRequest.executeSync();
                        if(result == null) return false;

                        StatusResult statusResult = StatusResult.parse(result);
                        if(statusResult.isSuccess()) {
                            // On success the cached media details and the home cache are cleared,
                            // and true is returned only if a view with a context is still
                            // attached.
                            MediaDetailCache.clearAll();

                            uiThreadView = SignInPresenterImpl.this.view;
                            if(uiThreadView != null && uiThreadView.getContext() != null) {
                                VideoderUtils.clearHomeCache(uiThreadView.getContext());
                                return true;
                            }
                        }

                        return false;
                    }

                    @Override
                    public void runOnUiThread(Runnable runnable) {
                        SignInView attached = SignInPresenterImpl.this.view;
                        if (attached != null) {
                            attached.runOnUi(runnable);
                        } else {
                            // The result is dropped, so a later sign-in may start again.
                            loadingTask = null;
                        }
                    }

                    @Override
                    public void onResult(final Boolean loggedIn) {
                        // Reset here as well as in the posted task, so a failure unblocks
                        // startSignIn even if the posted task never runs.
                        if(!loggedIn) loadingTask = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The posted work needs both an attached view and a MainView host.
                                if(SignInPresenterImpl.this.view == null || getHost() == null) return;

                                if(loggedIn) {
                                    // Listeners get the account info just stored; then a toast is
                                    // shown, a PulseTask runs and the host is told that the
                                    // account changed.
                                    YtConfigBus.getInstance().notifyListeners(YtAccountStore.loadAccountInfoOrDefault(SignInPresenterImpl.this.view.getContext()));
                                    CustomToast.makeText(SignInPresenterImpl.this.view.getContext().getApplicationContext(),
                                            R.string.signed_in_successfully).show();

                                    if(SignInPresenterImpl.this.view.getContext() != null)
                                        (new PulseTask(SignInPresenterImpl.this.view.getContext().getApplicationContext())).execute();

                                    getHost().onAccountChanged();
                                } else {
                                    loadingTask = null;
                                    // The failure toast tells a missing network apart from other
                                    // errors.
                                    CustomToast.makeText(SignInPresenterImpl.this.view.getContext(),
                                            AppUtils.NetworkUtils.isNetworkAvailable(SignInPresenterImpl.this.view.getContext()) ? R.string.error : R.string.no_internet_connection).show();
                                }
                            }
                        });

                    }
                });
    }

    @Override
    public void onResume() {
        trackScreen();
    }

    private void trackScreen() {
        String screen = "Fragment Youtube Sign In Browser";

        // Tracking needs a MainView host and is skipped while its drawer is open.
        if(view == null || getHost() == null) return;

        if(!getHost().isDrawerOpen()) {
            ScreenTracker.trackScreen(screen, view.getContext());
        }
    }

    private MainView getHost() {
        // Null when the view is detached or its context is not a MainView.
        if(view == null || !(view.getContext() instanceof MainView)) return null;
        return (MainView) view.getContext();
    }

    // Reports whether the signed-in account differs from the given one
    private static class AccountChangeCheckTask extends ThreadedTask<String, Boolean> {
        public AccountChangeCheckTask(Context context, String arg, AsyncOperation.ResponseCallback<Boolean> callback) {
            super(context, arg, callback);
        }

        @Override
        protected Boolean compute() {
            return checkAccountChanged();
        }

        /**
         * A request without payload runs first; then the stored account is reloaded and compared
         * with arg, and a missing stored user counts as unchanged.
         */
        protected Boolean checkAccountChanged() {
            YtApiExtractor ytRequest = new YtApiExtractor(getContext(),
                    new YtApiExtractor.RunParams(0, null));
            JSONObject response = (JSONObject) ytRequest.executeSync();

            YtAccountInfo accountInfo = YtAccountStore.loadAccountInfo(getContext(), true);
            if (accountInfo == null || !accountInfo.hasUser())
                return false;

            return !arg.equals(accountInfo.getUser().getJsCode());

        }
    }
}
