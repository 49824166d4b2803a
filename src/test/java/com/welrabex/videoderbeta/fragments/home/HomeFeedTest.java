/*
 * Loads the home tabs from a local loopback site through HomeTabsModelImpl, then hands the second
 * tab to FeedInteractorImpl and checks the items of the first page it appends. Both loaders report
 * through anonymous callbacks that copy results into local lists. The test polls those lists with
 * await, which also drains the Robolectric main looper so posted work can run. The site is a field
 * so that the @After method can stop it once the test ends, however it ends.
 */
package com.welrabex.videoderbeta.fragments.home;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.home.feed.interactor.FeedInteractor;
import com.welrabex.videoderbeta.fragments.home.feed.interactor.FeedInteractorImpl;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.welrabex.videoderbeta.fragments.home.tabs.HomeTabsModel;
import com.welrabex.videoderbeta.fragments.home.tabs.HomeTabsModelImpl;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;
import minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model.HomeFeedChannelsError;
import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tabs (mode 4) from the plug-in, then one channel tab's feed (mode 5). */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * The Robolectric application, passed as the Context to both loaders and returned from the
     * feed callback's getContext.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSite site;

    @After
    public void stopServer() throws Exception {
        // Runs after every test, pass or fail, so the loopback server does not outlive the test.
        site.stop();
    }

    @Test
    public void homeTabsListChannelsAndAChannelTabLoadsItsFeed() throws Exception {
        site = new LoopbackSite();

        final List<HomeTab> tabs = new ArrayList<>();
        // A one-slot array, because the anonymous callback cannot assign a captured local but can
        // write into an array it captures.
        final boolean[] failedFirst = new boolean[1];
        new HomeTabsModelImpl().loadTabs(app, new HomeTabsModel.ViewCallback() {
            public void onTabsLoaded(List<HomeTab> loaded, boolean updateCache) {
                tabs.addAll(loaded);
            }

            public void onLoadFailed() {
                failedFirst[0] = true;
            }

            public void onError(HomeFeedChannelsError error) {
            }

            // Reports no signed-in user, so the model builds its tabs as for a signed-out user.
            public boolean isLoggedIn(Context context) {
                return false;
            }

            public String getSubscriptionsTitle() {
                return "Subscriptions";
            }

            public String getHomeTitle() {
                return "Home";
            }
        });
        // Returns as soon as the list holds any tab, or after about ten seconds; a timeout shows
        // up as failed assertions below.
        await(tabs);
        // The test expects one load to produce both a failure report and a tab list; the flag is
        // checked only once the tabs have arrived.
        assertTrue(failedFirst[0]);
        // Three tabs are expected, with the home tab first and a channel tab second.
        assertEquals(3, tabs.size());
        assertEquals("Home", tabs.get(0).getTitle());
        assertEquals("Harbour Films", tabs.get(1).getTitle());

        final List<FeedItemsFetchResult> pages = new ArrayList<>();
        // Index 1 is the channel tab, so the feed loads that channel's items.
        new FeedInteractorImpl(tabs.get(1)).loadItems(app, new FeedInteractor.FeedInteractorCallback() {
            public List<Section> getSections() {
                // Returns an empty list of sections each time, so the interactor starts from
                // nothing already shown.
                return new ArrayList<>();
            }

            public void onNoItems() {
            }

            public void onError(FeedItemsFetchError error) {
            }

            public void onAppended(FeedItemsFetchResult result) {
                pages.add(result);
            }

            public void onResult(FeedItemsFetchResult result) {
            }

            // Runs the posted work at once on the calling thread, so results reach the lists
            // without passing through a looper.
            public void post(Runnable runnable) {
                runnable.run();
            }

            public Context getContext() {
                return app;
            }
        });
        await(pages);
        // Path into the data: first appended page, its first item, that item's section, then the
        // section's items, of which two are expected.
        List<SectionItem> items = pages.get(0).getItems().get(0).getSection().getSectionItems();
        assertEquals(2, items.size());
        assertEquals("Sunrise over the bay", items.get(0).getMediaWrapper().getMedia().getTitle());
    }

    /**
     * Polls at most 100 times, sleeping 100 ms before each pass, which gives roughly 10 s. Each
     * pass idles the main looper so that callbacks posted to it can run. It returns quietly on
     * timeout, so a later get(0) fails instead.
     */
    private static void await(List<?> filled) throws Exception {
        for (int i = 0; i < 100 && filled.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
