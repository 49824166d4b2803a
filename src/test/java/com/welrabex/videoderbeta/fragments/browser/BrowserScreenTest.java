package com.welrabex.videoderbeta.fragments.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.activities.deeplink.ActivityDeepLink;
import com.welrabex.videoderbeta.fragments.browser.utils.bridge.JsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser from the app's videoder://browser link on a loopback page. The WebView's part (the
 * page's link taps, the injected script calling the bridge, the page title) is played through the
 * clients and the bridge the app gave the WebView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BrowserScreenTest.LoadedWebView.class)
public class BrowserScreenTest {
    /** The pages played here have finished loading, as a WebView reports them (Robolectric's progress reads 0). */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    private MainScreen screen;
    private String page;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    /** Hands the app's own link to ActivityDeepLink and its answer to the main screen, as Android does. */
    public static void openLink(MainScreen screen, String link) throws Exception {
        ActivityDeepLink deepLink = Robolectric.buildActivity(ActivityDeepLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen.main, next);
        MainScreen.idle(500);
    }

    private WebView openBrowser() throws Exception {
        screen = new MainScreen();
        page = screen.site.base + "/site/";
        openLink(screen, "videoder://browser?url=" + Uri.encode(page));
        ViewGroup container = screen.view(R.id.tab_view_container);
        final WebView[] found = new WebView[1];
        MainScreen.await("no page", () -> (found[0] = webView(container)) != null);
        WebView web = found[0];
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The page loads: the WebView keeps it in its history, reports its finish and title, the app injects its script.
        ShadowWebView shadow = shadowOf(web);
        shadow.pushEntryToHistory(page);
        shadow.getWebChromeClient().onReceivedTitle(web, "Loopback Tube");
        shadow.getWebViewClient().onPageFinished(web, page);
        MainScreen.idle(300);
        return web;
    }

    private static String get(String url) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void opensLoopbackPageAndInjectsTheBridgeScript() throws Exception {
        WebView web = openBrowser();
        assertTrue(MainScreen.findText(screen.main.getWindow().getDecorView(), "127.0.0.1") != null);
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript: ") && script.contains("Android.execute(") && script.contains("Android.injectComplete("));
        MainScreen.png(screen.main, "browser");
    }

    /** Back on a second page returns to the first one; Back there leaves the browser for the feed. */
    @Test
    public void backReturnsToThePreviousPageThenLeavesTheBrowser() throws Exception {
        WebView web = openBrowser();
        ShadowWebView shadow = shadowOf(web);
        // the page's search form, sent: the app leaves it to the WebView, which loads the results page
        String results = page + "?q=ferry";
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, results));
        shadow.getWebViewClient().onPageStarted(web, results, null);
        shadow.pushEntryToHistory(results);
        shadow.getWebViewClient().onPageFinished(web, results);
        MainScreen.idle(300);
        screen.main.onBackPressed();
        MainScreen.idle(300);
        assertEquals(page, web.getUrl());
        shadow.getWebViewClient().onPageStarted(web, page, null);
        shadow.getWebViewClient().onPageFinished(web, page);
        MainScreen.idle(300);
        assertTrue(web.isShown());
        assertNull(MainScreen.findText(screen.main.getWindow().getDecorView(), "q=ferry"));
        MainScreen.png(screen.main, "browser_back");
        screen.main.onBackPressed();
        MainScreen.text(screen.main.getWindow().getDecorView(), "Latest uploads");
        assertFalse(web.isShown());
    }

    @Test
    public void mediaLinkOpensDetailAndFileLinkTheGeneralDownload() throws Exception {
        WebView web = openBrowser();
        String watch = screen.site.base + "/site/watch?v=sunrise01";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, watch));
        Intent media = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(watch, media.getData().getQueryParameter("url"));
        assertEquals("videoder://media", media.getDataString().replaceFirst("\\?.*", ""));
        openLink(screen, media.getDataString());
        for (int i = 0; i < 3; i++) {
            // a device draws frames, which settles the detail panel's slide
            MainScreen.png(screen.main, "browser_media_detail");
            MainScreen.idle(300);
        }
        MainScreen.text(screen.main.getWindow().getDecorView(), "Sunrise over the bay");

        // The watch page's link to a file, tapped: what the injected script sends the bridge.
        Matcher link = Pattern.compile("<a href=\"([^\"]+\\.mp4)\">([^<]+)</a>").matcher(get(watch));
        assertTrue(link.find());
        String file = link.group(1);
        ((JsBridge) shadowOf(web).getJavascriptInterface("Android")).execute(new JSONObject().put("action", "ShowGeneralDownload")
                .put("data", new JSONObject().put("downloadLink", file).put("customTitle", link.group(2))).toString());
        MainScreen.idle(300);
        Intent download = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(ActivityGeneralDownload.class.getName(), download.getComponent().getClassName());
        assertEquals(file, download.getDataString());
    }

    /** History lists the visit, keeps it over a page opened on top and Back, and clears it. */
    @Test
    public void historyListsVisitsAndClearsThem() throws Exception {
        openBrowser();
        screen.view(R.id.bottom_more_options).performClick();
        MainScreen.idle(200);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) MainScreen.text(menu.getContentView(), screen.main.getString(R.string.history)).getParent()).performClick();
        MainScreen.idle(500);
        View list = screen.view(R.id.recycler_view);
        View row = MainScreen.text(list, "Loopback Tube");
        assertTrue(row.getHeight() > 0 && row.getHeight() < 400);
        MainScreen.png(screen.main, "browser_history");

        // The downloads page opened from the app's link over the history, then Back: the visit is still listed.
        openLink(screen, "videoder://downloads");
        screen.main.onBackPressed();
        MainScreen.idle(500);
        MainScreen.text(screen.view(R.id.recycler_view), "Loopback Tube");
        MainScreen.png(screen.main, "browser_history_back");

        screen.view(R.id.clear_browsing_data).performClick();
        MainScreen.idle(200);
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        MainScreen.idle(500);
        assertNull(MainScreen.findText(screen.main.getWindow().getDecorView(), "Loopback Tube"));
    }
}
