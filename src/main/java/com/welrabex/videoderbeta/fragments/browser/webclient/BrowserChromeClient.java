/*
 * Forwards WebView chrome events to a ChromeCallbacks host: title, favicon, progress, window open
 * and close, and fullscreen custom views. It also supplies the video poster and the video loading
 * view from the host's Context. It remembers the last URL seen in progress updates, so title and
 * progress callbacks can tell the host whether the page URL has changed.
 */
package com.welrabex.videoderbeta.fragments.browser.webclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public class BrowserChromeClient extends WebChromeClient {

    public interface ChromeCallbacks {
        void updateTitle(String title, boolean urlChanged);

        void updateFavicon(Bitmap bitmap);

        void updateProgress(int progress, boolean urlChanged);

        void openNewWindow(Message resultMsg);

        void onCloseRequested();

        void onCustomViewHidden();

        @Nullable
        Context getContext();

        void showCustomView(View view, CustomViewCallback callback, int requestedOrientation);
    }

    /**
     * Set only in onProgressChanged; onReceivedTitle compares against it but never updates it.
     */
    private String lastUrl;

    @NonNull
    private ChromeCallbacks callback;

    public BrowserChromeClient(ChromeCallbacks callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        callback.updateFavicon(icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // If the view URL moved from a to b, a title that arrives before the next progress update
        // reports a change, and one that arrives after it does not.
        callback.updateTitle(title, !TextUtils.equals(lastUrl, view.getUrl()));
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        boolean newUrl = false;
        String url = view.getUrl();
        // A null URL never counts as new. The first progress update after a move from a to b
        // reports true, and later updates for b report false.
        if (url != null && !url.equals(lastUrl)) {
            lastUrl = url;
            newUrl = true;
        }
        callback.updateProgress(newProgress, newUrl);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        callback.openNewWindow(resultMsg);
        // Returning true tells WebView that the host will create the window and send resultMsg.
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        callback.onCloseRequested();
    }

    @Override
    @Nullable
    public Bitmap getDefaultVideoPoster() {
        try {
            // With no Context this returns null; if decoding throws, it falls back to the platform
            // default poster.
            if (callback.getContext() != null) {
                return BitmapFactory.decodeResource(callback.getContext().getResources(), android.R.drawable.spinner_background);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return super.getDefaultVideoPoster();
        }
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (callback.getContext() != null) {
            View view = LayoutInflater.from(callback.getContext()).inflate(R.layout.video_loading_progress, null);
            VideoderUtils.applyThemeTintToProgressBar((ProgressBar) view.findViewById(android.R.id.progress));
            return view;
        }
        return null;
    }

    @Override
    public void onHideCustomView() {
        callback.onCustomViewHidden();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback onCustomViewHideCallback) {
        // This overload carries no orientation, so a fixed 0 is passed on.
        callback.showCustomView(view, onCustomViewHideCallback, 0);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The parameter named callback shadows the field, which is why this.callback is used.
        this.callback.showCustomView(view, callback, requestedOrientation);
    }


}
