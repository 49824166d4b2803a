/*
 * Renders a push banner's HTML in a WebView inside a feed item and sizes the item to fit the page
 * content. bind loads the HTML for the current theme. When the page finishes, the WebViewClient
 * runs script that reports the content height to SizeBridge, which resizes or animates the item
 * and fades out the overlay covering the web view. The last HTML and item height live in a static
 * field shared by all instances, so rebinding the same banner restores its height at once. Links
 * tapped in the page go to handleUrl: it may clear the banner cache, does a deep-link lookup on a
 * worker thread, then opens the link on the UI thread.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.pushbanner.PushBannerManager;
import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.deeplink.DeeplinkResponse;
import minelio.norderia.com.internal.api.yt_api.impl.deeplink.UrlArgument;

import org.json.JSONObject;

public class PushBannerViewHolder extends RecyclerView.ViewHolder {
    // html of the last shown banner and the item height measured for it
    public static Pair<String, Integer> lastBannerState;

    /**
     * Set by bind. SizeBridge reads it so it can cache this banner's HTML next to the measured
     * height.
     */
    private PushBanner banner;
    private WebView webView;
    private View overlayHouse;
    private ThemeSettings theme;
    /**
     * Stays true until the first height report has been applied. While it is true, bind keeps the
     * overlay opaque and the size callback fades it out.
     */
    private boolean firstLoad = true;

    public PushBannerViewHolder(View itemView, ThemeSettings theme) {
        super(itemView);
        webView = itemView.findViewById(R.id.web_view);
        overlayHouse = itemView.findViewById(R.id.overlay_house);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 8.0.0;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Mobile Safari/537.36");
        // JavaScript must be enabled for the size script injected in onPageFinished to run, and
        // the bridge name here must match the "MyInterface" object that script calls.
        webView.addJavascriptInterface(new SizeBridge(), "MyInterface");
        webView.setWebViewClient(webViewClient);
        this.theme = theme;

        if (itemView.getContext() != null && itemView.getContext() instanceof BaseActivity)
            ((BaseActivity) itemView.getContext()).updateLocale();
    }

    // Receives the page content height from javascript and resizes the item to fit it
    private class SizeBridge {
        /**
         * WebView calls bridge methods on a background thread, so all view work is posted to the
         * item view's UI thread.
         */
        @JavascriptInterface
        public void size(final int height) {
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Ignores reports of zero or less, and reports from the about:blank page
                        // loaded by resetWebView, so a blank page never resizes the item.
                        if (height <= 0 || "about:blank".equals(webView.getUrl()))
                            return;

                        // The reported height is treated as dp, and the item is 14dp taller than
                        // the web view. At density 2, a report of 200 gives a 400px web view and a
                        // 428px item.
                        final int finalWvHeight = AppUtils.dpToPx(height);
                        final int finalItemHeight = AppUtils.dpToPx(14) + finalWvHeight;

                        // Cached in the static field so that a later bind of the same HTML can
                        // apply this height without waiting for a report.
                        lastBannerState = new Pair<>(banner.getHtml(theme.isDark), finalItemHeight);

                        // If the item is still collapsed (2dp or less, as after bind sets height
                        // 0), the web view is hidden behind the opaque overlay. This keeps the
                        // growth animation from showing a half-laid-out page.
                        if (getItemHeight() <= AppUtils.dpToPx(2)) {
                            webView.setAlpha(0f);
                            overlayHouse.setAlpha(1f);
                        }

                        // When the heights already match, as after bind restored the cached
                        // height, the web view is sized and shown without animating. Only the
                        // first load fades the overlay, over 250ms after a 100ms delay.
                        if (getItemHeight() == finalItemHeight) {
                            setWebViewHeight(finalWvHeight);
                            webView.setAlpha(1f);
                            overlayHouse.setAlpha(0f);
                            if (firstLoad) {
                                overlayHouse.setAlpha(1f);
                                overlayHouse.animate().alpha(0f).setDuration(250).setStartDelay(100).start();
                                firstLoad = false;
                            }
                        } else {
                            // Otherwise the item's layout height animates from its measured height
                            // to the target over 300ms. At the end the web view is sized and
                            // shown, and the overlay fades if it is still visible.
                            ValueAnimator va = ValueAnimator.ofInt(getItemHeight(), finalItemHeight);
                            va.setDuration(300);
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    setItemHeight((Integer) animation.getAnimatedValue());
                                }
                            });

                            va.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    setWebViewHeight(finalWvHeight);
                                    webView.setAlpha(1f);
                                    if (overlayHouse.getAlpha() > 0f)
                                        overlayHouse.animate().alpha(0f).setDuration(250).setStartDelay(150).start();
                                    firstLoad = false;
                                }
                            });

                            va.start();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * The same client is attached in the constructor and again after every load in bind.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reports the largest of five body and document height measures, so the bridge
            // receives the tallest content height the page exposes.
            webView.loadUrl("javascript:MyInterface.size(Math.max(document.body.scrollHeight,document.body.offsetHeight,document.documentElement.clientHeight,document.documentElement.scrollHeight,document.documentElement.offsetHeight));");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads route through handleUrl. Returning true stops the WebView from
            // loading the URL itself; only a null URL falls through to the default handling.
            return handleUrl(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
        }

        // Wraps the link in a request under the key "urlToDeepLinkArgument" and runs the extractor
        // with run parameters 16. Its only caller is the worker thread started in handleUrl, never
        // the UI thread.
        private String resolveDeepLink(Context context, String link) {
            try {
                JSONObject req = new JSONObject();
                JSONObject urlArg = new JSONObject();
                new UrlArgument(link).toJson(urlArg);
                req.put("urlToDeepLinkArgument", urlArg);

                JSONObject result = (JSONObject) new YtApiExtractor(context, new YtApiExtractor.RunParams(16,
                        req)).executeSync();

                DeeplinkResponse response = new DeeplinkResponse(result);
                // Returns the deep link only when the response succeeded and the link is neither
                // blank nor invalid. Any other outcome, including an exception, yields null, which
                // sends handleUrl to its scheme-based fallback.
                if (response.isSuccess() && !AppUtils.StringUtils.isBlankOrInvalid(response.getResult().getDeeplink()))
                    return response.getResult().getDeeplink();
            } catch (Exception ignored) {

            }

            return null;
        }

        private boolean handleUrl(WebView view, String url) {
            if (url != null) {
                // Splits at the first '?' only, so the dismiss flag can match anywhere in the
                // query string. A match clears the banner cache, and the URL is still handled
                // below.
                String[] split = url.split("\\?", 2);
                if (split.length >= 2 && split[1].contains("videoder_push_banner_dismiss=1")) {
                    new PushBannerManager().clearCache(null);
                }

                // Taken from the web view once, so the worker thread and the UI-thread runnable
                // both use the same context.
                Context context = webView.getContext();

                // The deep-link lookup runs first for every URL, whatever its scheme. It goes to the
                // network, so it runs on a worker thread, and the link is handled on the UI thread
                // once it answers. Every non-null URL is consumed (returns true) right away.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String resolvedDeepLink = resolveDeepLink(context, url);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppUtils.StringUtils.isBlankOrInvalid(resolvedDeepLink)) {
                                    VideoderUtils.launchViewIntent(resolvedDeepLink, context);
                                    return;
                                }

                                // Without a deep link, the URL is opened by its scheme, even if launching
                                // fails.
                                if (url.startsWith("http://") || url.startsWith("https://")) {
                                    VideoderUtils.launchViewIntent(url, context);
                                    return;
                                } else if (url.startsWith("mailto:")) {
                                    try {
                                        // A mailto URI is split into recipients, subject, body and
                                        // cc for an email intent, and the page is reloaded after
                                        // the intent starts.
                                        MailTo mailTo = MailTo.parse(url);
                                        context.startActivity(VideoderUtils.buildEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc()));
                                        view.reload();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                    return;
                                } else if (url.startsWith("intent://")) {
                                    try {
                                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                        restrictToBrowsable(intent);
                                        if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                                            context.startActivity(intent);
                                        } else {
                                            Intent market = new Intent(Intent.ACTION_VIEW);
                                            market.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                                            context.startActivity(market);
                                        }
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                        e.printStackTrace();
                                    }
                                    return;
                                } else if (url.startsWith("market://")) {
                                    try {
                                        // Parsed with the intent-URI flag and restricted the same
                                        // way before starting. In every branch a failure is logged
                                        // to Crashlytics and the link is dropped.
                                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                        if (intent != null) {
                                            restrictToBrowsable(intent);
                                            context.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                        e.printStackTrace();
                                    }
                                    return;
                                } else {
                                    try {
                                        // Any other scheme is handed to a plain ACTION_VIEW
                                        // intent.
                                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                        });
                    }
                }).start();
                return true;
            }

            return false;
        }
    };

    /**
     * Three cases. With no cached state, the item collapses to 0 so the size report grows it. When
     * the cached HTML differs from this banner's, the cache is cleared and the page reloads at the
     * item's current height, so the report animates from there. When the HTML matches, the cached
     * item height is restored along with a web view 14dp shorter (428px minus 28px gives 400px at
     * density 2), so the report finds equal heights and shows the page without animating.
     */
    public void bind(PushBanner banner) {
        this.banner = banner;
        if (lastBannerState == null) {
            setItemHeight(0);
            resetWebView();
            // The HTML is sent base64-encoded. The client is set again because resetWebView
            // detached it, and it must be attached for this page's onPageFinished to report its
            // size.
            webView.loadData(Base64.encodeToString(banner.getHtml(theme.isDark).getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
            webView.setWebViewClient(webViewClient);
        } else {
            String html = lastBannerState.first;
            int height = lastBannerState.second;
            if (!html.equals(banner.getHtml(theme.isDark))) {
                lastBannerState = null;
                resetWebView();
                webView.loadData(Base64.encodeToString(banner.getHtml(theme.isDark).getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                webView.setWebViewClient(webViewClient);
            } else {
                setItemHeight(height);
                setWebViewHeight(height - AppUtils.dpToPx(14));
                resetWebView();
                webView.loadData(Base64.encodeToString(banner.getHtml(theme.isDark).getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                webView.setWebViewClient(webViewClient);
            }
        }

        // The overlay covers the web view until the first size report fades it out.
        if (firstLoad) {
            overlayHouse.setAlpha(1f);
        }
    }

    /**
     * Adds the browsable category and clears any explicit component and selector taken from the
     * URI. The intent then resolves only by implicit matching against activities that accept
     * browsable intents.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    /**
     * Detaches the client before loading about:blank, which clears the previous page before new
     * HTML is loaded.
     */
    private void resetWebView() {
        webView.setWebViewClient(null);
        webView.loadUrl("about:blank");
    }

    private void setWebViewHeight(int height) {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = height;
        webView.setLayoutParams(params);
    }

    /**
     * Reads the laid-out size, while setItemHeight writes the layout parameter. The animation
     * therefore starts from what is on screen, not from any pending value.
     */
    private int getItemHeight() {
        return itemView.getMeasuredHeight();
    }

    /**
     * Requires the item view to already have layout parameters, which it has once it is inflated
     * into the list.
     */
    private void setItemHeight(int height) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = height;
        itemView.setLayoutParams(params);
    }

}
