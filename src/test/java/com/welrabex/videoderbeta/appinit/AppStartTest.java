/*
 * Runs the cold start against a loopback server. The API base URL is pointed at the server, the
 * splash is launched, and the main looper runs until the splash starts ActivityMain, which is then
 * built and searched for catalogue titles and a channel name. Each wait polls for up to 15 s,
 * advancing the looper 100 ms and sleeping 50 ms of real time per pass so the server's threads can
 * answer. findText here matches a TextView's whole text, while MainScreen's version matches part
 * of it and skips hidden views.
 */
package com.welrabex.videoderbeta.appinit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher splash loads the config from the server, opens ActivityMain, whose home feed lists the catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    /**
     * Each test instance gets its own server; start in the test returns its base address, and
     * stopServer shuts it down afterwards.
     */
    private final LoopbackServer server = new LoopbackServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void splashOpensMainWhoseHomeFeedListsTheCatalogue() throws Exception {
        AppPreferences.setApiBaseUrl(server.start());
        // a config cached by an earlier test in this JVM names another port: fetch afresh
        AppPreferences.setTaskDone("force_config_fetch_on_init", true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(ActivityInitLoader.class, launch).setup().get();

        Intent next = null;
        // Any other activity the splash starts is read and passed over; only an intent naming
        // ActivityMain ends the wait.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started != null && ActivityMain.class.getName().equals(started.getComponent().getClassName())) {
                next = started;
                break;
            }
        }
        assertNotNull("splash never started ActivityMain", next);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        View root = main.getWindow().getDecorView();
        TextView title = null;
        // Feed items arrive from the server asynchronously, so the title is polled rather than
        // read once.
        for (long end = System.currentTimeMillis() + 15000; title == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            title = findText(root, "Sunrise over the bay");
        }
        assertNotNull("home feed shows no catalogue item", title);
        assertNotNull(findText(root, "A440 reference tone"));
        assertNotNull("home tabs hold the catalogue's channels", findText(root, "Tone Lab"));
    }

    static TextView findText(View view, String text) {
        // contentEquals compares the characters of the CharSequence itself, so spans in the text
        // do not stop an exact match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
