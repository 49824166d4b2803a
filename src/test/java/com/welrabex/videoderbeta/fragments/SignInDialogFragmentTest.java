/*
 * Shows SignInDialogFragment on ActivityMain for a Media hosted on a LoopbackSite. It checks that
 * the dialog's WebView loaded that site's login URL and shows the media title. A finished page
 * that is not signed in keeps the dialog, and a back key closes it. A VideoderTask holding a
 * GeneralDownload closes the dialog as soon as it is shown. The site is stopped in finally.
 */
package com.welrabex.videoderbeta.fragments;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;

import minelio.norderia.com.internal.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A download blocked by a site sign-in opens the site's login page (from the plug-in) in the dialog; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogFragmentTest {

    @Test
    public void opensTheSiteLoginPageAndBackCloses() throws Exception {
        LoopbackSite site = new LoopbackSite();
        try {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            // The media URL sits under site.base, so the expected login address is site.base plus
            // /site/login on the same loopback server.
            Media media = new Media("ferry02", site.base + "/site/watch?v=ferry02", "loopback", "Evening ferry");
            SignInDialogFragment dialog = SignInDialogFragment.newInstance(media);
            dialog.show(main.getSupportFragmentManager(), "sign_in");
            // show commits the dialog fragment asynchronously; idling runs it so getView is
            // non-null below.
            shadowOf(Looper.getMainLooper()).idle();

            WebView web = dialog.getView().findViewById(R.id.web_view);
            assertEquals(site.base + "/site/login", shadowOf(web).getLastLoadedUrl());
            assertEquals("Evening ferry", ((TextView) dialog.getView().findViewById(R.id.media_title)).getText().toString());
            // the plug-in says not signed in yet: the page finishing keeps the dialog open
            shadowOf(web).getWebViewClient().onPageFinished(web, site.base + "/site/login");
            assertTrue(dialog.isAdded());

            // onKey is called directly with an ACTION_UP back event, the way the dialog's key
            // listener would receive it.
            dialog.onKey(dialog.getDialog(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());

            // a task without media (a plain link download) has no login page: the dialog closes
            dialog = SignInDialogFragment.newInstance(new VideoderTask(new GeneralDownload(site.base + "/clip", "clip", "mp4", "/sdcard/Download", 1, null, null), 1L));
            dialog.show(main.getSupportFragmentManager(), "sign_in");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
        } finally {
            // Stopping in finally shuts the server down even when an assertion above fails.
            site.stop();
        }
    }
}
