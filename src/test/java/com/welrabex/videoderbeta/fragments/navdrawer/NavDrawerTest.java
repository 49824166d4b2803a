/*
 * Checks the navigation drawer of ActivityMain against a local LoopbackServer. The API base URL is
 * pointed at the server, and the config is loaded synchronously before the activity is built. The
 * test then opens the drawer, finds the row titled with the settings string, clicks it and expects
 * the next started activity to be ActivityPreferences.
 */
package com.welrabex.videoderbeta.fragments.navdrawer;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.ActivityPreferences;
import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of ActivityMain lists its items; clicking settings opens the preferences screen. */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerTest {

    private final LoopbackServer server = new LoopbackServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void drawerSettingsItemOpensPreferences() throws Exception {
        // start() returns the server's base URL, which is stored before the config load and the
        // activity read it.
        AppPreferences.setApiBaseUrl(server.start());
        new ConfigLoader(RuntimeEnvironment.getApplication(), false).executeSync();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so after the idle below isDrawerOpen
        // can already be true.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ViewGroup items = (ViewGroup) main.findViewById(R.id.nav_drawer).findViewById(R.id.recycler_view);
        View settings = null;
        // Only the rows currently laid out as children of the recycler are scanned. If several
        // rows match, the last one wins.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = (TextView) items.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares against any CharSequence, because the title text may be a
            // Spannable rather than a String.
            if (title != null && main.getString(R.string.settings).contentEquals(title.getText())) {
                settings = items.getChildAt(i);
            }
        }
        assertNotNull("drawer has no settings item", settings);
        settings.performClick();
        // Runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPreferences.class.getName(), opened.getComponent().getClassName());
    }
}
