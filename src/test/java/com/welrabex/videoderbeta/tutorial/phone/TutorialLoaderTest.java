/*
 * Saves a remote config parsed by Gson, then asks TutorialLoader synchronously for the tutorial of
 * a page URL and checks the TutorialSource it returns. The config has one site entry with two
 * steps. One step's image is a real PNG file and the other points to a missing file, so only the
 * first step survives. The same config shows that the pattern must match the whole URL, and that
 * marking the target link done makes the loader return null. An after-method clears the cached
 * config between tests.
 */
package com.welrabex.videoderbeta.tutorial.phone;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The browser asks TutorialLoader for the tutorial of a page: the config's tutConfig decides by full-match pattern. */
@RunWith(RobolectricTestRunner.class)
public class TutorialLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private TutorialSource load(String url) {
        // executeSync runs the loader on the test thread; the result is cast to TutorialResult and
        // unwrapped, and is null when no tutorial applies.
        return ((TutorialResult) new TutorialLoader(app, url, null).executeSync()).getResult();
    }

    /** The saved config stays cached in a static field: later tests must read their own. */
    @After
    public void forgetConfig() throws Exception {
        // Reflection sets the private static field to null before the next test runs.
        Field instance = RemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void picksTheSiteTutorialDropsUnloadableStepsAndSkipsDoneTasks() throws Exception {
        File png = new File(app.getFilesDir(), "step.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4 by 4 bitmap compressed to PNG gives the first step an image that decodes, unlike
            // the second step's path.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Single-quoted JSON is accepted because Gson's fromJson(String) reads leniently. The
        // colour #FF0000 is expected to come back as Color.RED.
        String step = "{'title':'Tap','content':'Tap the arrow','imageLink':'file://" + png.getPath()
                + "','tapTarget':[0.5,0.5],'color':'#FF0000'}";
        String missing = "{'title':'Gone','content':'x','imageLink':'file:///nowhere.png','color':'#00FF00'}";
        // Each \\\\ in the Java literal becomes \\ in the JSON, which decodes to one backslash, so
        // the pattern is https?://m\.site\.test/.* with literal dots.
        String json = "{'tutConfig':{'websitePhoneTutConfigs':[{'detectPatterns':['https?://m\\\\.site\\\\.test/.*'],"
                + "'phoneTutConfigs':[" + step + "," + missing + "],'positiveText':'Open',"
                + "'targetLink':'https://site.test/app','packageString':'test.site'}]}}";
        RemoteConfig.save(new Gson().fromJson(json, RemoteConfig.class));

        TutorialSource source = load("https://m.site.test/watch?v=1");
        assertEquals(1, source.getSteps().size());
        assertEquals("Tap", source.getSteps().get(0).getTitle());
        assertEquals(Color.RED, source.getSteps().get(0).getColor());
        // the source keeps the button text as name and the package (store fallback) as label
        assertEquals("Open", source.getName());
        assertEquals("https://site.test/app", source.getUri().toString());
        assertEquals("test.site", source.getLabel());

        // the whole url must match, not a part of it
        assertNull(load("see https://m.site.test/watch"));
        assertNull(load("https://other.test/"));

        // Once the target link is marked done the site's tutorial is skipped, even for the URL
        // that matched above.
        AppPreferences.setTaskDone("https://site.test/app", true);
        assertNull(load("https://m.site.test/watch?v=1"));
    }
}
