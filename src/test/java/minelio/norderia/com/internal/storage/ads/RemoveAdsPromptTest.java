/*
 * Drives the remove-ads prompt on a Robolectric activity through one sequence of calls on the
 * shared instance. It shows no dialog while no download is counted and shows one once the counter
 * preference reads 1. Clicking the dialog's last leaf view opens a market link and dismisses it,
 * and a later call shows nothing.
 */
package minelio.norderia.com.internal.storage.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The one-time "remove ads" offer: only after a download, once, and it opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPromptTest {

    @Test
    public void promptShowsOnceAfterADownloadAndOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoveAdsPrompt.getInstance().showIfNeeded(activity);
        assertNull(ShadowDialog.getLatestDialog());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("key_total_downloads_new", 1).commit();
        RemoveAdsPrompt.getInstance().showIfNeeded(activity);
        // Drains pending main-looper tasks, so a dialog that is posted rather than shown at once
        // is visible before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        View button = layout;
        // Descends through the last child of each group until a plain view remains, which takes
        // the store button to be the last leaf in the layout.
        while (button instanceof ViewGroup) {
            button = ((ViewGroup) button).getChildAt(((ViewGroup) button).getChildCount() - 1);
        }
        button.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.norderia.premium&referrer=utm_source%3Dinvideoderdialog1", store.getDataString());
        assertFalse(dialog.isShowing());

        // Clearing the recorded dialog makes the null check below see only a dialog opened by the
        // third call.
        ShadowDialog.reset();
        RemoveAdsPrompt.getInstance().showIfNeeded(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
