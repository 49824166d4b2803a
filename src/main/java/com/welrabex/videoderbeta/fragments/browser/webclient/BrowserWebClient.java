/*
 * Connects a WebView to a WebClientHost. Resource requests for URLs the host flags as ads get a
 * locally built text/plain response instead of a network load. Navigation decisions go to
 * host.shouldOverrideUrl, and page start and finish are reported to the host. HTTP authentication
 * challenges are answered through a dialog with username and password fields built from the host's
 * Context.
 */
package com.welrabex.videoderbeta.fragments.browser.webclient;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.Logger;

import java.io.ByteArrayInputStream;

public class BrowserWebClient extends WebViewClient {

    public interface WebClientHost {
        boolean shouldOverrideUrl(String url);

        void onUrlStarted(String url);

        void onUrlFinished(String url);

        Context getContext();

        boolean isAdUrl(String url);
    }

    /**
     * Every callback below goes through this host. In the HTTP auth method the parameter named
     * host shadows it, so that method uses this.host.
     */
    @NonNull
    private WebClientHost host;

    public BrowserWebClient(WebClientHost host) {
        this.host = host;
    }

    //blocks ad requests by answering them with an empty response
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, @android.support.annotation.NonNull android.webkit.WebResourceRequest request) {
        // This overload receives a WebResourceRequest and is called on API 21 and above. The
        // String overload below covers older levels, so both apply the same check.
        if (host.isAdUrl(request.getUrl().toString())) {
            ByteArrayInputStream stream = new ByteArrayInputStream("".getBytes());
            return new WebResourceResponse("text/plain", "utf-8", stream);
        }
        // Returning super's result, null by default, lets WebView load the resource normally.
        return super.shouldInterceptRequest(view, request);
    }

    //blocks ad requests by answering them with an empty response
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (host.isAdUrl(url)) {
            ByteArrayInputStream stream = new ByteArrayInputStream("".getBytes());
            return new WebResourceResponse("text/plain", "utf-8", stream);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // This short-circuits. If the host claims the URL, super is not consulted and returning
        // true stops WebView from loading it. Otherwise super decides, and it returns false by
        // default.
        return handleUrl(view, request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Applies the same decision for the String overload used before API 21.
        return handleUrl(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.onUrlStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        host.onUrlFinished(url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, @android.support.annotation.NonNull final HttpAuthHandler handler, String host, String realm) {
        // The dialog needs the host's Context, so the prompt appears only when getContext returns
        // one.
        if (this.host.getContext() != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this.host.getContext());
            final EditText usernameInput = new EditText(this.host.getContext());
            final EditText passwordInput = new EditText(this.host.getContext());
            LinearLayout layout = new LinearLayout(this.host.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(usernameInput);
            layout.addView(passwordInput);
            usernameInput.setHint(this.host.getContext().getString(R.string.hint_username));
            usernameInput.setSingleLine();
            // The password input type combined with a PasswordTransformationMethod masks the typed
            // characters.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setSingleLine();
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
            passwordInput.setHint(this.host.getContext().getString(R.string.hint_password));
            builder.title(R.string.sign_in_required);
            builder.customView(layout, true);
            builder.cancelable(true);
            // Dismissing the dialog with back or an outside touch cancels the request, just as the
            // negative button does.
            builder.cancelListener(dialogInterface -> handler.cancel());
            builder.positiveText(this.host.getContext().getString(R.string.sign_in_now));
            builder.negativeText(this.host.getContext().getString(R.string.cancel));
            builder.onPositive((dialog, which) -> submitCredentials(usernameInput, passwordInput, handler, dialog, which));
            builder.onNegative((dialog, which) -> cancelCredentials(handler, dialog, which));
            builder.show();
        }
    }

    private static void submitCredentials(EditText usernameInput, EditText passwordInput, HttpAuthHandler handler, MaterialDialog dialog, DialogAction which) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Both values are trimmed, so " bob " is sent as "bob". The log call records a fixed
        // message, not the credentials.
        handler.proceed(username.trim(), password.trim());
        Logger.log("Request Login");
    }

    private static void cancelCredentials(HttpAuthHandler handler, MaterialDialog dialog, DialogAction which) {
        handler.cancel();
    }

    private boolean handleUrl(WebView view, String url) {
        // The host's answer alone decides whether the URL is taken away from WebView.
        return host.shouldOverrideUrl(url);
    }
}
