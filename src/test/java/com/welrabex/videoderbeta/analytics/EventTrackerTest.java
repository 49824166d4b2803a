/*
 * Reads analytics output from the log. With no saved remote config, a deep-link open event is
 * logged under the FirebaseAnalytics and Answers tags, while an event with a blank package and a
 * null link logs nothing. Once a config that turns off all analytics is saved, the same event logs
 * nothing. ShadowLog is reset before each phase, so the counts cover only that phase.
 */
package com.welrabex.videoderbeta.analytics;

import com.google.gson.Gson;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Events reach Firebase and Answers with their non-blank values, unless the remote config switches them off. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    /**
     * Collects the messages logged under one tag since the last ShadowLog.reset.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void forwardsEventsUntilTheConfigSwitchesAnalyticsOff() {
        RemoteConfig.save(null);
        ShadowLog.reset();
        EventTracker.trackDeepLinkOpen("com.other.app", "other://open");
        // A blank package and a null link: this call adds no log line, which the two size checks
        // of 1 prove.
        EventTracker.trackDeepLinkOpen(" ", null);
        List<String> firebase = logged("FirebaseAnalytics");
        assertEquals(1, firebase.size());
        assertTrue(firebase.get(0), firebase.get(0).startsWith("event deep_link_open_third_party_app"));
        assertTrue(firebase.get(0), firebase.get(0).contains("package_id=com.other.app"));
        List<String> answers = logged("Answers");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("other://open"));

        RemoteConfig.save(new Gson().fromJson("{\"analyticsConfig\":{\"answersEnabled\":false,"
                + "\"flurryEnabled\":false,\"firebaseEnabled\":false}}", RemoteConfig.class));
        ShadowLog.reset();
        EventTracker.trackDeepLinkOpen("com.other.app", "other://open");
        assertTrue(logged("FirebaseAnalytics").isEmpty());
        assertTrue(logged("Answers").isEmpty());
    }
}
