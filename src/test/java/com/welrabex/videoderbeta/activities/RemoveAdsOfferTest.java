/*
 * Drives the remove-ads offer for a user with one recorded download who opens a media link on the
 * loopback site through the media-detail deep-link action. The test waits for the offer dialog,
 * saves its image, taps its button, and checks that a store page opens, that the dialog closes and
 * that the user is still not premium. The site starts first because its base address goes into the
 * link, and it is stopped after the test.
 */
package com.welrabex.videoderbeta.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import minelio.norderia.com.internal.app.premium.PremiumChecker;

import static com.welrabex.videoderbeta.activities.MainScreen.await;
import static com.welrabex.videoderbeta.activities.MainScreen.findText;
import static com.welrabex.videoderbeta.activities.MainScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a media is extracted for a user who has downloaded before, the remove-ads offer shows once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveAdsOfferTest {

    private LoopbackSite site;

    @After
    public void stop() throws Exception {
        site.stop();
    }

    @Test
    public void offerShowsAfterAnExtractionAndOpensTheStore() throws Exception {
        site = new LoopbackSite();
        // Gives the user one past download before ActivityMain starts, since the offer is for
        // users who have downloaded before.
        AppPreferences.incrementTotalDownloads();
        // The media link as the app's deep link hands it to the main screen.
        Intent open = new Intent("videoder.deep_link.action.open_media_detail");
        open.setClass(RuntimeEnvironment.getApplication(), ActivityMain.class);
        open.putExtra("url", site.base + "/site/watch?v=ferry02");
        open.putExtra("mode", "2");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, open).setup().get();

        final String button = "remove ads";
        // A latest dialog can exist without being the offer, so the wait also requires it to be
        // showing and to hold the button text.
        await("no remove-ads offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Runs the looper a little longer so the dialog settles before it is drawn.
        idle(700);
        View root = offer.getWindow().getDecorView();
        // Width is fixed at 1080 but height is AT_MOST 1920, so the bitmap is only as tall as the
        // dialog's content; Math.max(1, ...) keeps createBitmap from getting a zero height, which
        // it rejects.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, Math.max(1, root.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new java.io.File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/remove_ads_offer.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        // findText searches only shown views, so the button is looked up again in the laid-out
        // root before the click.
        findText(root, button).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the store page did not open", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string doubles as the failure message, so a wrong store link is printed in
        // full.
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.norderia.premium"));
        assertFalse(offer.isShowing());
        // Tapping the offer only opens the store and leaves the user without premium.
        assertFalse(PremiumChecker.getInstance().isPremium(main));
    }
}
