package com.welrabex.videoderbeta.utils;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The like/share prompts come after the configured number of downloads, one at a time, forced ones re-shown up to their limit. */
@RunWith(RobolectricTestRunner.class)
public class PromptSchedulerTest {

    private Activity activity;

    private void runAt(int downloads) {
        while (AppPreferences.getDownloadCount() < downloads) AppPreferences.incrementTotalDownloads();
        new PromptScheduler(activity).scheduleRun(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The saved config stays cached in a static field: later tests must read their own. */
    @After
    public void forgetConfig() throws Exception {
        Field instance = RemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void promptsFollowTheDownloadCountsOfTheConfig() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RemoteConfig.save(new Gson().fromJson("{'socialSharePromptConfig':{'order':[1,9],'showAfter':[3,3],"
                + "'forceTillPositive':[true,false],'maxForcePosTries':[1,1000]}}", RemoteConfig.class));
        assertEquals(0, AppPreferences.getInitialDownloadCount());

        runAt(2);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        runAt(3);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.like_button) != null);
        assertTrue(AppPreferences.hasPromptShown(1));

        // no positive action: the like prompt comes again 3 downloads later, once (max tries 1)
        runAt(5);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        runAt(6);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(1, AppPreferences.getForcedShowCount(1));

        // then the next prompt counts from the last show of the previous one
        runAt(8);
        assertFalse(AppPreferences.hasPromptShown(9));
        runAt(9);
        assertTrue(AppPreferences.hasPromptShown(9));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
