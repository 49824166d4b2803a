/*
 * Runs a LoopbackSite, asks FeedSourceImpl for the home feed and checks that the first delivered
 * page starts with the Latest uploads section holding three items. Results arrive through a
 * callback, so the test polls until one shows up.
 */
package com.welrabex.videoderbeta.fragments.feed.source;

import android.app.Application;
import android.os.Looper;

import com.welrabex.videoderbeta.extractor.LoopbackSite;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.HomeFeedItemsFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The generic feed page ("view all") loads its feed through the plug-in (mode 5). */
@RunWith(RobolectricTestRunner.class)
public class FeedSourceImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSite site;

    @After
    public void stopServer() throws Exception {
        site.stop();
    }

    @Test
    public void feedPageLoadsAllSectionItems() throws Exception {
        site = new LoopbackSite();

        final List<FeedItemsFetchResult> pages = new ArrayList<>();
        FeedSourceImpl source = new FeedSourceImpl(new FeedFetchArgument(new HomeFeedItemsFetchArgument(null, null)));
        // Errors are ignored, and post runs its task at once on the calling thread, so results are
        // recorded without any handler.
        source.load(app, new FeedSource.FeedCallback() {
            public void onError(FeedItemsFetchError error) {
            }

            public void onResult(FeedItemsFetchResult result) {
                pages.add(result);
            }

            public void post(Runnable runnable) {
                runnable.run();
            }
        }, true);
        // Waits at most 100 rounds of 100 ms, about ten seconds, idling the main looper each round
        // so work posted there runs, and stops as soon as a page arrives.
        for (int i = 0; i < 100 && pages.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no page arrived, pages.get(0) throws IndexOutOfBoundsException, which is how an error
        // or a timeout fails the test.
        assertEquals("Latest uploads", pages.get(0).getItems().get(0).getSection().getSectionHeaderItems().get(0).getTitle());
        assertEquals(3, pages.get(0).getItems().get(0).getSection().getSectionItems().size());
    }
}
