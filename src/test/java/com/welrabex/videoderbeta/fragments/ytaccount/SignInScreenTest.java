/*
 * Walks the sign-in flow through the app's screens, from tapping subscribe on a channel page to
 * the subscription going through. The shadow WebView only records what it is asked to load, so the
 * test plays the browser's part itself. It fetches the login page, posts the form with
 * HttpURLConnection, copies the session cookie into CookieManager and hands the redirect target to
 * the app's WebView client. It then waits for the account to be stored and reported to the site's
 * server, checks the account page, and goes back to subscribe. Screenshots are taken at each
 * screen along the way.
 */
package com.welrabex.videoderbeta.fragments.ytaccount;

import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.fragments.browser.BrowserScreenTest;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.DeviceIdProvider;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscribing on a channel page asks for sign-in; the loopback sign-in page signs the user in (the
 * WebView's part, loading the page, posting its form, keeping the cookie and following the redirect,
 * is played here); the account is stored and reported, the account page shows it, and the subscribe
 * then goes through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInScreenTest {
    /**
     * Holds the running app for the test; stop() ends it after the test.
     */
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void signInThroughTheLoopbackPageThenSubscribe() throws Exception {
        screen = new MainScreen();
        // Set before the flow so the account report is filed under a known id; the later lookups
        // ask DeviceIdProvider for the id rather than repeating this string.
        AppPreferences.setDeviceUuid("device-23"); // what the splash's AdIdTask stores
        // The channel address is URL-encoded into the deep link's url parameter, so its colon and
        // slashes stay one query value.
        BrowserScreenTest.openLink(screen, "videoder://uploader?url=" + Uri.encode(screen.site.base + "/site/channel/harbour"));
        View channel = screen.page("FragmentUploader");
        MainScreen.text(channel, screen.main.getString(R.string.subscribe)).performClick();
        // Gives the click's posted work time to run before the next page is looked up.
        MainScreen.idle(500);

        View intro = screen.page("FragmentSingInIntro");
        MainScreen.png(screen.main, "account_sign_in_intro");
        intro.findViewById(R.id.sign_in_button).performClick();
        MainScreen.idle(500);

        View signIn = screen.page("FragmentYTSignIn");
        WebView web = signIn.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        String login = shadow.getLastLoadedUrl();
        // The app opens the site's login page with a continue parameter; that value is sent back
        // in the form post below, so the server redirects to it.
        assertTrue(login, login.startsWith(screen.site.base + "/site/login?continue="));
        String form = get(login);
        assertTrue(form, form.contains("id=\"signin\""));
        // Firing onPageFinished by hand makes the app's client react as if the page had loaded; it
        // answers by loading a javascript: URL that names the signin form, which the next
        // assertion checks.
        shadow.getWebViewClient().onPageFinished(web, login);
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript: ") && shadow.getLastLoadedUrl().contains("signin"));
        MainScreen.png(screen.main, "sign_in");

        // The user submits the form; the WebView keeps the cookie and follows the redirect.
        HttpURLConnection post = (HttpURLConnection) new URL(screen.site.base + "/site/login").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // getQueryParameter decodes the continue value and Uri.encode encodes it again, so it
            // stays a single form field.
            out.write(("user=Rita&password=secret&continue=" + Uri.encode(Uri.parse(login).getQueryParameter("continue"))).getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        // Stores the session cookie against the login URL in CookieManager, where a real WebView
        // would have kept it after the post.
        CookieManager.getInstance().setCookie(login, post.getHeaderField("Set-Cookie"));
        web.loadUrl(post.getHeaderField("Location"));
        // Tells the app's client that the redirect target has started loading; the account store
        // is then polled until the account appears.
        shadow.getWebViewClient().onPageStarted(web, post.getHeaderField("Location"), null);

        MainScreen.await("no account stored", () -> YtAccountStore.loadAccountInfo(screen.main, true).hasUser());
        assertEquals("Rita", YtAccountStore.loadAccountInfo(screen.main, true).getUser().getName());
        // A stored account alone does not show that the report has arrived, so a second wait polls
        // the server until the device's record exists.
        MainScreen.await("account not reported", () -> screen.site.server.getAccount(DeviceIdProvider.getUuid()) != null);
        assertEquals("Rita", screen.site.server.getAccount(DeviceIdProvider.getUuid()).get("name"));

        View settings = screen.page("FragmentAccountSettings");
        MainScreen.text(settings, "Rita");
        // Takes the label's grandparent as the whole row; a height between 0 and 400 pixels checks
        // that the row is laid out without being stretched.
        View row = (View) MainScreen.text(settings, screen.main.getString(R.string.watch_history)).getParent().getParent();
        assertTrue(row.getHeight() > 0 && row.getHeight() < 400);
        MainScreen.png(screen.main, "account");

        // Going back returns to the channel page, where the second tap on subscribe now finds a
        // signed-in account and the button shows the subscribed label.
        screen.main.onBackPressed();
        MainScreen.idle(500);
        MainScreen.text(screen.page("FragmentUploader"), screen.main.getString(R.string.subscribe)).performClick();
        MainScreen.text(screen.page("FragmentUploader"), screen.main.getString(R.string.subscribed));
        MainScreen.png(screen.main, "channel_subscribed");
    }

    /**
     * Reads the whole response in 4096-byte chunks and decodes it as UTF-8; read returns -1 at the
     * end of the stream, which ends the loop.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
