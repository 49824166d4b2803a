/*
 * Checks ActivityDeepLink's routing in two phases. With no saved remote config, a link is handed
 * to the splash with its URI intact, while the user-information deletion link still goes straight
 * to its own screen. After an empty config is saved, links resolve to ActivityMain with an action
 * and extras taken from the query. The order of the RemoteConfig.save calls therefore decides
 * which branch each link takes.
 */
package com.welrabex.videoderbeta.activities.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.google.gson.Gson;
import com.welrabex.videoderbeta.activities.ActivityDeleteUserInfo;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.appinit.ActivityInitLoader;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** videoder:// links: held for the splash until a config exists, then dispatched through the registry. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeepLinkTest {

    /**
     * Only create runs, and the activity must already be finishing then, so the intent it started
     * is recorded by the time it is read.
     */
    private static Intent open(String link) {
        ActivityDeepLink activity = Robolectric.buildActivity(ActivityDeepLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void waitsForConfigThenResolvesLinksToDeepLinkManager() {
        RemoteConfig.save(null);
        Intent early = open("videoder://downloads?page=2&task_id=7");
        assertEquals(ActivityInitLoader.class.getName(), early.getComponent().getClassName());
        assertEquals("videoder://downloads?page=2&task_id=7", early.getDataString());
        Intent deletion = open(DeepLinkManager.URI_DELETE_USER_INFORMATION);
        assertEquals(ActivityDeleteUserInfo.class.getName(), deletion.getComponent().getClassName());

        // Parsing {} gives a config with every field at its default, which is enough to count as a
        // saved config.
        RemoteConfig.save(new Gson().fromJson("{}", RemoteConfig.class));
        Intent downloads = open("videoder://downloads?page=2&task_id=7");
        assertEquals(ActivityMain.class.getName(), downloads.getComponent().getClassName());
        assertEquals(DeepLinkManager.ACTION_OPEN_DOWNLOADS, downloads.getAction());
        assertEquals("2", downloads.getStringExtra(DeepLinkManager.QueryParams.downloads.PAGE));
        assertEquals("7", downloads.getStringExtra(DeepLinkManager.QueryParams.downloads.TASK_ID));
        assertTrue(downloads.getBooleanExtra(DeepLink.IS_DEEP_LINK, false));

        // An https link on the web host maps to the media-detail action, and its url query value x
        // becomes the URL extra.
        Intent web = open("https://www.app-site.example/media?url=x");
        assertEquals(DeepLinkManager.ACTION_OPEN_MEDIA_DETAIL, web.getAction());
        assertEquals("x", web.getStringExtra(DeepLinkManager.QueryParams.media.URL));
    }
}
