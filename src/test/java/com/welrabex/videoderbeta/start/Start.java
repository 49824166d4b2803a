/*
 * Runs the app's launcher activity inside Robolectric from a plain main method. It leaves a text
 * dump and a PNG of whichever activity the launch chain ends on. main hands the PNG path to the
 * nested Launch test through a system property, runs it with JUnitCore and turns the result into
 * the exit code. Launch points the API at a LoopbackServer and follows each explicit activity
 * start in turn, letting the main looper advance between steps, before printing and drawing the
 * last activity's window.
 */
package com.welrabex.videoderbeta.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.LoopbackServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app under Robolectric as its host. Resolves the MAIN/LAUNCHER activity
 * from the manifest through the PackageManager, launches it with the real application class, lets the
 * main looper run, prints the view tree of the activity on top and writes it as a PNG.
 * Usage: mvn -q test-compile exec:exec@start (the PNG goes to target/start.png).
 */
public class Start {
    public static void main(String[] args) {
        // the test class runs in Robolectric's sandbox loader: hand the path on as a property
        System.setProperty("start.png", args.length > 0 ? args[0] : "start.png");
        // JUnitCore runs Launch like any other test, so its RunWith, GraphicsMode and Config
        // annotations bring up Robolectric with that screen configuration.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("START FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 when the launch test passed and 1 otherwise, so a calling script can
        // tell the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            // Limiting the query to the app's own package keeps launcher activities of other
            // packages out of the result.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            // When several activities match, the first one the PackageManager returns is used.
            String name = found.get(0).activityInfo.name;
            System.out.println("launcher: " + name);
            // The class is loaded by name from the manifest entry and must be an Activity
            // subclass; otherwise asSubclass throws ClassCastException.
            Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);
            main.setClassName(RuntimeEnvironment.getApplication(), name);
            LoopbackServer server = new LoopbackServer();
            // The LoopbackServer's address becomes the API base before the activity is built, so
            // its first requests go there.
            AppPreferences.setApiBaseUrl(server.start());
            System.out.println("api: " + AppPreferences.getApiBaseUrl());
            Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
            // 100 rounds advance the simulated clock by 10 seconds in total. The 50 ms sleeps give
            // background threads about 5 seconds of real time to post their results.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Follows each started activity whose intent names a component. An intent without one,
            // or no intent at all, ends the chain on the current activity.
            while (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
                // Each later activity gets 50 rounds, 5 simulated seconds, before the test checks
                // what it started.
                for (int i = 0; i < 50; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(50);
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            // 1080 by 1920 pixels is 360 by 640 dp at the xxhdpi density factor of 3, so the
            // drawing matches the configured screen.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is read back here because it was set before the sandbox started; the
            // default applies when the property is absent.
            String png = System.getProperty("start.png", "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + activity.getClass().getName() + " -> " + png);
            server.stop();
        }

        static void print(View view, String indent) {
            // Views that are not VISIBLE, whether INVISIBLE or GONE, are skipped together with
            // their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Only positive ids are looked up; views without an id print no name.
            String id = view.getId() > 0 ? safeName(view) : "";
            String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Children are indented two more spaces per level.
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        static String safeName(View view) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // ids not defined in the resources, such as generated ones. Those views print
                // without a name.
                return " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
