/*
 * Loads channel data through UploaderLoaderImpl and UploaderPagePresenterImpl against
 * LoopbackSite. Every callback pushes its answer, whether details, tab or error, onto the shared
 * answers list, and await() hands the answers back in arrival order. The first test passes the
 * loaded details on to a presenter for the first tab, then loads an unknown channel twice to see
 * its error kept. The second test resets a loaded tab and checks that reloading it gives the same
 * item count.
 */
package com.welrabex.videoderbeta.fragments.uploader;

import android.app.Application;
import android.os.Looper;

import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.uploader.loader.UploaderLoader;
import com.welrabex.videoderbeta.fragments.uploader.loader.UploaderLoaderImpl;
import com.welrabex.videoderbeta.fragments.uploader.page.tab.UploaderPagePresenter;
import com.welrabex.videoderbeta.fragments.uploader.page.tab.UploaderPagePresenterImpl;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;
import minelio.norderia.com.internal.model.Uploader;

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

/** Channel page: details (mode 9), a tab page (mode 10), and an unknown channel's kept error. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSite site;
    /**
     * A first-in, first-out list shared by both kinds of callback; await() removes from its head.
     */
    private final List<Object> answers = new ArrayList<>();

    @After
    public void stopServer() throws Exception {
        site.stop();
    }

    @Test
    public void channelLoadsDetailsAndTabAndKeepsItsError() throws Exception {
        site = new LoopbackSite();
        String base = site.base;

        new UploaderLoaderImpl(new Uploader("harbour", base + "/site/channel/harbour")).load(app, loaderCallback());
        // The cast assumes details arrived; an error here would fail with a ClassCastException.
        ChannelDetails channel = (ChannelDetails) await();
        assertEquals("Harbour Films", channel.getUploader().getTitle());

        UploaderPagePresenterImpl tabPresenter = new UploaderPagePresenterImpl(channel.getTabs().get(0));
        tabPresenter.start(app, tabCallback());
        ChannelTab tab = (ChannelTab) await();
        assertEquals(2, tab.getItems().size());
        assertEquals("Evening ferry", tab.getItems().get(1).getSectionItem().getMediaWrapper().getMedia().getTitle());
        // The tab's two items come with no further page, so no more can be loaded.
        assertFalse(tabPresenter.canLoadMore());

        UploaderLoaderImpl missing = new UploaderLoaderImpl(new Uploader("nobody", base + "/site/channel/nobody"));
        missing.load(app, loaderCallback());
        assertEquals(2, ((ChannelError) await()).getCode());
        // No wait before the read: the kept error is delivered during this call, so it is already
        // in answers when load returns.
        missing.load(app, loaderCallback());
        assertEquals(2, ((ChannelError) answers.remove(0)).getCode());
    }

    @Test
    public void refreshedTabLoadsItsFirstPageAgain() throws Exception {
        site = new LoopbackSite();
        new UploaderLoaderImpl(new Uploader("harbour", site.base + "/site/channel/harbour")).load(app, loaderCallback());
        UploaderPagePresenterImpl tabPresenter = new UploaderPagePresenterImpl(((ChannelDetails) await()).getTabs().get(0));
        tabPresenter.start(app, tabCallback());
        await();
        // Item count after the first load; the channel's tab holds 2 items.
        int loaded = tabPresenter.getTab().getItems().size();
        // After the reset, the reload must give the same count. With 2 items, a reload that
        // appended rather than starting over would give 4 and fail.
        tabPresenter.resetTab();
        tabPresenter.start(app, tabCallback());
        await();
        assertEquals(loaded, tabPresenter.getTab().getItems().size());
    }

    private Object await() throws Exception {
        // Polls up to 100 times, 100 ms each, running the main looper each time. If nothing
        // arrived, remove(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.remove(0);
    }

    private UploaderLoader.LoaderCallback loaderCallback() {
        return new UploaderLoader.LoaderCallback() {
            // Runs the view work inline, so answers are added on the loader's thread.
            public void runOnView(Runnable runnable) {
                runnable.run();
            }

            public void onLoaded(ChannelDetails details) {
                answers.add(details);
            }

            public void onLoadError(ChannelError channelError) {
                answers.add(channelError);
            }
        };
    }

    private UploaderPagePresenter.PresenterCallback tabCallback() {
        return new UploaderPagePresenter.PresenterCallback() {
            public void showError(ChannelError error) {
                answers.add(error);
            }

            public void showTab(ChannelTab tab) {
                answers.add(tab);
            }

            public void runOnView(Runnable runnable) {
                runnable.run();
            }
        };
    }
}
