/*
 * Checks VideoOptionMenu in three cases. A signed-in remove option asks for confirmation and then
 * reports the removal and completion to its listener. A signed-out account option opens sign-in on
 * the host, and the share action passes the host a share text built from the media URL. A dislike
 * option with no label of its own gets the app's Dislike string. The first test records listener
 * callbacks in a list and runs posted work by idling the main looper. The second uses a dynamic
 * proxy of MainView to record each method called and its first argument.
 */
package com.welrabex.videoderbeta.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.extractor.LoopbackSite;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

import org.json.JSONObject;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.SectionItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: a signed-in user's "remove from Watch later" asks the plug-in whether to confirm (mode 13: yes,
 * for a removal), runs the action once confirmed (mode 12) and tells the list to drop the item, then
 * that it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOptionMenuTest {

    @Test
    public void removeOptionRunsAndDropsTheItem() throws Exception {
        // The option's action runs while this local site is up; it is stopped before the
        // assertion.
        LoopbackSite site = new LoopbackSite();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A saved account with isLoggedIn true makes performOption take the signed-in path; the
        // second test leaves no account and gets sign-in instead.
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject()
                .put("user", new JSONObject().put("name", "Rita")).put("isLoggedIn", true)), activity);
        // Type 1 is a button option; its data string names the action and the target media id
        // after the colon.
        YTServiceOption option = new YTServiceOption(new JSONObject().put("type", 1).put("buttonServiceOption",
                new JSONObject().put("title", "Remove").put("subtext", "Remove it?").put("data", "remove_from_watch_later:ferry02")));
        final List<String> events = new ArrayList<>();
        final Handler main = new Handler(Looper.getMainLooper());

        // getHost records "host", and the expected result has no "host" entry, so this path must
        // not ask for the host.
        new VideoOptionMenu().performOption(option, activity, new VideoOptionMenu.OptionListener() {
            public MainView getHost() {
                events.add("host");
                return null;
            }

            // Runnables go to the main looper, so they run only when the loop below idles it.
            public void runOnHost(Runnable runnable) {
                main.post(runnable);
            }

            public void onRemoved() {
                events.add("removed");
            }

            public void onCompleted() {
                events.add("completed");
            }
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits up to 100 rounds of 100 ms for two events and idles the main looper each round so
        // the posted callbacks run.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        site.stop();
        // Order matters: removal must be reported before completion.
        assertEquals("[removed, completed]", events.toString());
    }

    /** Signed out, an account action opens sign-in instead of running; Share hands the host the site link. */
    @Test
    public void signedOutActionOpensSignInAndShareOpensSiteLink() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Any MainView call is recorded as its method name, plus its first argument when it has
        // one, and returns null.
        final MainView host = (MainView) Proxy.newProxyInstance(MainView.class.getClassLoader(), new Class<?>[]{MainView.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                        return null;
                    }
                });
        // NoOpOptionListener lets the test override only getHost.
        VideoOptionMenu.NoOpOptionListener listener = new VideoOptionMenu.NoOpOptionListener() {
            @Override
            public MainView getHost() {
                return host;
            }
        };
        // No colon and no target here; an account action with no saved account opens sign-in.
        YTServiceOption option = new YTServiceOption(new JSONObject().put("type", 1)
                .put("buttonServiceOption", new JSONObject().put("data", "add_to_watch_later")));

        // The application context is enough on this path because no dialog is shown.
        new VideoOptionMenu().performOption(option, RuntimeEnvironment.getApplication(), listener);
        new VideoOptionMenu().openShareUrl(new SectionItem(new MediaWithOptionsWrapper(
                new Media("ferry02", "http://127.0.0.1/site/watch?v=ferry02"))), host);

        // The share text puts the raw media URL, unencoded, after mode=2 on a fixed site address.
        assertEquals("[openSignIn, shareText https://www.app-site.example/media?mode=2&url=http://127.0.0.1/site/watch?v=ferry02]",
                calls.toString());
    }

    /** A dislike option that brings no label of its own (as the site's do) is named Dislike, not Like. */
    @Test
    public void unlabelledDislikeOptionReadsDislike() throws Exception {
        // The option has data but no title, so the label must come from the data.
        YTServiceOption option = new YTServiceOption(new JSONObject().put("type", 1)
                .put("buttonServiceOption", new JSONObject().put("data", "dislike_video:ferry02")));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dislike_video),
                VideoOptionMenu.getOptionLabel(option, RuntimeEnvironment.getApplication()));
    }
}
