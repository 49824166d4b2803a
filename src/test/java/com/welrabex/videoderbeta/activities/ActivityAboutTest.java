/*
 * Checks that About's privacy and thanks links open ActivityWebView through an intent that carries
 * the page URL and title as extras, read back from the activity's shadow after each click.
 */
package com.welrabex.videoderbeta.activities;

import android.content.Intent;
import android.net.Uri;

import com.welrabex.videoderbeta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen opens its pages in the in-app web view, tagged with the client's version. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    @Test
    public void aboutLinksOpenTheWebView() {
        // setup takes the activity through create, start and resume so that its views can be
        // clicked.
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();

        about.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), privacy.getComponent().getClassName());
        Uri url = Uri.parse(privacy.getStringExtra("extra_url"));
        assertEquals("www.vendor.example", url.getHost());
        assertEquals("/privacy", url.getPath());
        // Only the presence of versionCode is checked, not its value.
        assertTrue(url.getQueryParameter("versionCode") != null);
        assertEquals(about.getString(R.string.privacy_policy), privacy.getStringExtra("extra_title"));

        about.findViewById(R.id.special_thanks_to).performClick();
        Intent thanks = shadowOf(about).getNextStartedActivity();
        // The prefix ends in a question mark, so the thanks URL also carries a query.
        assertTrue(thanks.getStringExtra("extra_url").startsWith("http://www.vendor.example/our-translators?"));
    }
}
