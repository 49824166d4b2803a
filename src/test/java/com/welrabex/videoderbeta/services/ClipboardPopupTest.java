/*
 * Creates VideoderService and drives it only through the system clipboard, checking what it starts
 * or shows after each new clip. The clips go in a fixed order: plain words that must start
 * nothing, a media link while overlays are denied, and then the link inside other text once
 * overlays are allowed. The popup's download button must open the media detail screen with the
 * bare link and remove the popup window.
 */
package com.welrabex.videoderbeta.services;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMediaDetailHost;
import com.welrabex.videoderbeta.activities.ActivityPopupPermission;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The service watches the clipboard: a copied media link asks for the overlay permission, or shows the popup that opens it. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardPopupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSite site;

    @After
    public void stopServer() throws Exception {
        // Runs after each test even when an assertion fails, and stops the site only if the test
        // got as far as creating it.
        if (site != null) site.stop();
    }

    @Test
    public void copiedMediaLinkPromptsForPermissionThenShowsPopupThatOpensIt() throws Exception {
        site = new LoopbackSite();
        // Reloads the saved sites after the LoopbackSite is up and before the service starts
        // watching.
        SavedSites.getInstance().reload();
        ServiceController<VideoderService> service = Robolectric.buildService(VideoderService.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = site.base + "/site/watch?v=sunrise01";

        clipboard.setPrimaryClip(ClipData.newPlainText("t", "just some words"));
        // Idling the main looper runs the clipboard listener. With no link in the clip, no
        // activity may be started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Each new clip is set 250 ms of wall-clock time after the previous one.
        Thread.sleep(250);
        // With overlays denied, the media link must start the permission activity instead of
        // drawing a popup.
        ShadowSettings.setCanDrawOverlays(false);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", link));
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPopupPermission.class.getName(), prompt.getComponent().getClassName());

        Thread.sleep(250);
        ShadowSettings.setCanDrawOverlays(true);
        // The link is wrapped in other text here, yet the intent checked below carries only the
        // link, so the link is picked out of the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "look: " + link));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists the views added as windows; exactly one must be present,
        // the popup.
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(1, shown.size());
        shown.get(0).findViewById(R.id.download_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMediaDetailHost.class.getName(), open.getComponent().getClassName());
        assertEquals(link, open.getStringExtra(Intent.EXTRA_TEXT));
        // After the click, no window views remain.
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());

        service.destroy();
    }
}
