package com.welrabex.videoderbeta.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrabex.videoderbeta.appinit.ActivityInitLoader;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture for a user's path: the loopback site, the launcher splash, and ActivityMain opened with
 * the intent the splash hands it (with a shared text or none). Finds views
 * and texts in the screen on top, runs the main looper, and draws a screen to target/screens/NAME.png.
 */
public class MainScreen {
    public final LoopbackSite site;
    public final ActivityMain main;

    public MainScreen() throws Exception {
        this(null);
    }

    /**
     * Runs the launcher splash (its start-up tasks, the config fetched afresh) until it opens the main
     * screen; a non-null text arrives there as the shared text, as IntentHandler sends it ({base} in it
     * stands for the loopback site's address).
     */
    public MainScreen(String sharedText) throws Exception {
        site = new LoopbackSite();
        AppPreferences.setTaskDone("force_config_fetch_on_init", true);
        Activity splash = Robolectric.buildActivity(ActivityInitLoader.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final Intent[] next = new Intent[1];
        await("the splash never opened the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Intent intent = next[0];
        if (sharedText != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, sharedText.replace("{base}", site.base));
        }
        main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        idle(500);
    }

    public void stop() throws Exception {
        site.stop();
    }

    /** Runs the main looper for about ms milliseconds, letting the server and engine threads work. */
    public static void idle(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits up to 30 s for done, running the main looper. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (long end = System.currentTimeMillis() + 30000; !ok && System.currentTimeMillis() < end; ok = done.call()) {
            idle(100);
        }
        assertTrue(what, ok);
    }

    /** The view with the id in the main screen, after waiting for it to show. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) throws Exception {
        final View[] found = new View[1];
        await("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
            found[0] = main.getWindow().getDecorView().findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return (T) found[0];
    }

    /**
     * The view of the page with the fragment tag once it shows: a page of the main screen, or one the
     * account page holds.
     */
    public View page(String tag) throws Exception {
        await("no " + tag, () -> fragment(tag) != null && fragment(tag).getView() != null && fragment(tag).getView().isShown());
        return fragment(tag).getView();
    }

    private Fragment fragment(String tag) {
        Fragment account = main.getSupportFragmentManager().findFragmentByTag("FragmentYTAccount");
        Fragment top = main.getSupportFragmentManager().findFragmentByTag(tag);
        return top != null || account == null ? top : account.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The shown TextView in root whose text contains text, after waiting for it. */
    public static TextView text(View root, String text) throws Exception {
        final TextView[] found = new TextView[1];
        await("no text \"" + text + "\"", () -> (found[0] = findText(root, text)) != null);
        return found[0];
    }

    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    /** The activity that the given one started last, built and resumed as Android would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertTrue(next.getComponent().getClassName(), type.getName().equals(next.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle(300);
        return activity;
    }

    /** Taps the list row holding the text. */
    public static void tapRow(View root, String shown) throws Exception {
        View row = text(root, shown);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        idle(300);
    }

    /** The main screen as drawn: a device draws frames, which settles the panels' slides. */
    public void draw(String name) throws Exception {
        for (int i = 0; i < 3; i++) {
            png(main, name);
            idle(300);
        }
    }

    /** Draws the activity's window at 1080x1920 into target/screens/name.png (needs @GraphicsMode(NATIVE)). */
    public static void png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // as a frame does between layout and drawing (single-line texts centre themselves here)
        root.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
