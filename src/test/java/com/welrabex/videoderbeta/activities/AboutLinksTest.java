/*
 * Drives the main screen into the About activity the way a user would and checks its links. The
 * test opens the drawer and clicks the About row. With native graphics it then checks that the
 * four link icons are laid out with images and that the privacy and translation labels are
 * present. Finally it clicks links one after another and reads each started intent from the
 * activity's shadow, which hands out started intents one at a time, so each click must stay paired
 * with its read in order.
 */
package com.welrabex.videoderbeta.activities;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welrabex.videoderbeta.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static com.welrabex.videoderbeta.activities.MainScreen.idle;
import static com.welrabex.videoderbeta.activities.MainScreen.png;
import static com.welrabex.videoderbeta.activities.MainScreen.started;
import static com.welrabex.videoderbeta.activities.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, opened from the drawer of the main screen, shows its links and they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutLinksTest {

    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void aboutShowsLinksAndTheyOpen() throws Exception {
        screen = new MainScreen();
        DrawerLayout drawer = screen.view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle(300);
        View row = text(screen.view(R.id.nav_drawer), screen.main.getString(R.string.about));
        // Climbs from the matched label to the view whose parent is the drawer's RecyclerView,
        // which is the row item, so that the click lands on the row itself.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        ActivityAbout about = started(screen.main, ActivityAbout.class);
        png(about, "about");

        for (int link : new int[]{R.id.about_action_insta, R.id.about_action_twitter, R.id.about_action_facebook, R.id.about_action_website}) {
            ImageView view = (ImageView) about.findViewById(link);
            // Heights are real measurements here because the class runs in native graphics mode,
            // so a zero height means the icon was not laid out.
            assertTrue(view.isShown() && view.getDrawable() != null && view.getHeight() > 0);
        }
        text(about.getWindow().getDecorView(), about.getString(R.string.privacy_policy));
        text(about.getWindow().getDecorView(), about.getString(R.string.i16_help_translate));

        about.findViewById(R.id.about_action_facebook).performClick();
        Intent facebook = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(about.getString(R.string.fb_page_link), facebook.getDataString());
        assertEquals("www.app-site.example", facebook.getData().getHost());

        about.findViewById(R.id.about_action_twitter).performClick();
        assertEquals(about.getString(R.string.twitter_page_link), shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.help_translate).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertNotNull(mail);
        // Both sides are wrapped in lists so that the recipient arrays compare element by element,
        // with exactly one address expected.
        assertEquals(Arrays.asList(about.getString(R.string.support_email)),
                Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }
}
