/*
 * Checks the home banner flow of PushBannerManager. A home_banner data message delivered to the
 * messaging service is cached. The cached banner loads and is rendered into the home feed card's
 * WebView. A watch-page link starts an in-app media intent, a link with the dismiss flag clears
 * the cache, and an already expired push is not stored. Cache writes and loads run asynchronously,
 * so each step polls with LoopbackSite.await.
 */
package com.welrabex.videoderbeta.utils.pushbanner;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.firebase.VideoderFirebaseMessagingService;
import com.welrabex.videoderbeta.fragments.home.feed.cards.PushBannerViewHolder;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A "home_banner" push is cached, shown on the home feed card, dismissed by its link and dropped when expired. */
@RunWith(RobolectricTestRunner.class)
public class PushBannerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * loadBanner answers through a callback; the flag tells "answered with null" apart from "not
     * answered yet".
     */
    private PushBanner load() throws Exception {
        final AtomicReference<PushBanner> got = new AtomicReference<>();
        final boolean[] answered = new boolean[1];
        new PushBannerManager().loadBanner(new PushBannerManager.PushBannerCallback() {
            @Override
            public void onResult(PushBanner pushBanner) {
                got.set(pushBanner);
                answered[0] = true;
            }
        });
        LoopbackSite.await(() -> answered[0]);
        return got.get();
    }

    /**
     * Builds the data message the service expects: type, id, HTML made from the id, and expiry as
     * epoch milliseconds in a string.
     */
    private void push(String id, long expiry) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "home_banner");
        data.put("id", id);
        data.put("html", "<b>" + id + "</b>");
        data.put("expiry", String.valueOf(expiry));
        Robolectric.buildService(VideoderFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushedBannerShowsOnTheCardAndIsDismissedOrExpired() throws Exception {
        // Expiry one minute ahead keeps the banner valid for the whole test.
        push("sale", System.currentTimeMillis() + 60000);
        LoopbackSite.await(() -> new PushBannerCache().getBanner() != null);
        PushBanner banner = load();
        assertEquals("<b>sale</b>", banner.getHtml(false));

        // Inflating against a parent without attaching gives the card its layout params.
        View item = LayoutInflater.from(app).inflate(R.layout.item_home_feed_html_push_message, new FrameLayout(app), false);
        PushBannerViewHolder holder = new PushBannerViewHolder(item, new ThemeSettings(app));
        holder.bind(banner);
        WebView web = item.findViewById(R.id.web_view);
        // The WebView is loaded with Base64-encoded data, so the shadow's last load is decoded
        // before comparing.
        assertEquals("<b>sale</b>", new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT)));

        // a link to a watch page opens the app's own media page
        LoopbackSite site = new LoopbackSite();
        String watch = site.base + "/site/watch?v=sunrise01";
        // true means the app handles the link itself and the WebView does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, watch));
        LoopbackSite.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        site.stop();
        // The started activity gets an in-app media URI that carries the watch URL encoded with
        // Uri.encode.
        assertEquals("videoder://media?url=" + Uri.encode(watch), shadowOf(app).getNextStartedActivity().getDataString());

        // a link carrying the dismiss flag clears the cached banner
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.invalid/x?videoder_push_banner_dismiss=1");
        // The dismiss flag in the query clears the cache asynchronously, so the test waits for the
        // empty cache.
        LoopbackSite.await(() -> new PushBannerCache().getBanner() == null);
        assertNull(load());

        // an expired push is not stored
        push("old", System.currentTimeMillis() - 1000);
        // An expired push changes nothing that could be polled for, so a fixed pause stands in for
        // waiting.
        Thread.sleep(300);
        assertNull(load());
    }
}
