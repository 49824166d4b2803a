/*
 * Runs the watch history loader against a local test site and checks the first page it delivers:
 * two items, a known title first, and no further page to load. The view's runOnUi runs each
 * runnable at once, so onHistoryLoaded adds to the list on whichever thread calls it. The test
 * polls that list while idling the main looper.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter2;

import android.app.Application;
import android.os.Looper;

import com.welrabex.videoderbeta.extractor.LoopbackSite;

import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryData;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Watch history (mode 11) lists the account's watched media, newest first. */
@RunWith(RobolectricTestRunner.class)
public class WatchHistoryLoaderImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSite site;

    @After
    public void stopServer() throws Exception {
        site.stop();
    }

    @Test
    public void historyLoadsWatchedMedia() throws Exception {
        site = new LoopbackSite();

        final List<WatchHistoryData> pages = new ArrayList<>();
        WatchHistoryLoaderImpl loader = new WatchHistoryLoaderImpl();
        loader.load(app, new WatchHistoryLoader.View2() {
            public void runOnUi(Runnable runnable) {
                runnable.run();
            }

            public void onHistoryLoaded(WatchHistoryData history) {
                pages.add(history);
            }

            public void onError(WatchHistoryError error) {
            }
        });
        // Waits up to 100 rounds of 100 ms for the first delivery; each idle runs anything the
        // loader posted to the main looper.
        for (int i = 0; i < 100 && pages.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The checks read the loader's own getHistory and canLoadMore rather than the delivered
        // page, so they test what the loader kept.
        assertEquals(2, loader.getHistory().getItems().size());
        assertEquals("Evening ferry", loader.getHistory().getItems().get(0).getMedia().getTitle());
        assertFalse(loader.canLoadMore());
    }
}
