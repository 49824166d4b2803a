/*
 * Builds a settings section with PreferenceInflater under Robolectric and checks the preference
 * types it lists. It then sends a click on preference 15 through PreferenceActionHandler.
 * Afterwards it checks that AppPreferences stores the wifi-only setting, that the handler reports
 * item type 15 as changed, and that a freshly inflated preference 15 now shows its divider.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory;

import android.app.Activity;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: the inflater builds a section's list, and a switch click stores the change. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceInflaterTest {

    @Test
    public void sectionListsItsPreferencesAndWifiSwitchIsStored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceInflater inflater = new PreferenceInflater();
        // Section 6's sub-items must come out as types 20 to 25, in that order.
        List<AdapterItem> other = inflater.getSubItems(activity, inflater.createPreference(activity, 6));
        List<Integer> types = new ArrayList<>();
        for (AdapterItem item : other) {
            types.add(item.getPreference().getType());
        }
        assertEquals("[20, 21, 22, 23, 24, 25]", types.toString());

        Preference wifi = inflater.createPreference(activity, 15);
        // The divider is hidden before the click and visible after it, so it follows the stored
        // setting.
        assertFalse(wifi.isDividerVisible());
        final List<Integer> changed = new ArrayList<>();
        // Only notifyItemChanged records anything. runOnUiThread runs inline, so UI work the
        // handler posts runs at once.
        new PreferenceActionHandler(new PreferenceActionHandler.PreferenceActions() {
            public void notifyPreferenceChanged(Preference preference) {
            }

            public void notifyItemChanged(int itemType) {
                changed.add(itemType);
            }

            public void notifyItemChangedAnimated(int itemType, boolean animated) {
            }

            public void restartActivity(int reason) {
            }

            public void runOnUiThread(Runnable runnable) {
                runnable.run();
            }
        }).handlePreferenceClick(wifi, activity);
        // The click must have switched the stored wifi-only setting on.
        assertTrue(AppPreferences.isDownloadOnlyOverWifi());
        assertEquals("[15]", changed.toString());
        // Inflating the preference again reads the new stored value, so its divider is now
        // visible.
        assertTrue(inflater.createPreference(activity, 15).isDividerVisible());
    }
}
