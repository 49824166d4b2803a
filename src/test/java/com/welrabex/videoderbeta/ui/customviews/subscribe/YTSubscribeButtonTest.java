/*
 * Drives YTSubscribeButton in an activity while a LoopbackSite runs, and stops the site in the
 * finally block. The button gets an unsubscribed state and a SubscribeArgument keyed by the
 * channel URL, and its first child is the text button. A tap while signed out records no state in
 * SubscriptionManager. After a logged-in account is saved, a tap records true and turns the label
 * to subscribed. A further tap opens a confirmation dialog whose positive action records false and
 * restores the label.
 */
package com.welrabex.videoderbeta.ui.customviews.subscribe;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoopbackSite;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeArgument;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The channel subscribe button: a tap subscribes through mode 14 when signed in; unsubscribing asks first. */
@RunWith(RobolectricTestRunner.class)
public class YTSubscribeButtonTest {

    @Test
    public void signedInTapSubscribesAndConfirmedTapUnsubscribes() throws Exception {
        LoopbackSite site = new LoopbackSite();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The theme is set before the button is built, so the views it creates use the app's
            // styles.
            activity.setTheme(R.style.AppTheme);
            final String channel = "https://www.youtube.com/channel/UCbutton";
            SubscribeArgument argument = new SubscribeArgument();
            argument.setChannelUrl(channel);
            argument.setChannelName("Harbour Films");
            argument.setData("token");
            YTSubscribeButton view = new YTSubscribeButton(activity);
            activity.setContentView(view);
            view.setSubscription(false, 1234, null, argument);
            TextView button = (TextView) view.getChildAt(0);
            assertEquals(activity.getString(R.string.subscribe), button.getText().toString());

            // not signed in: nothing is sent
            button.performClick();
            // A send that never happens has nothing to await, so a fixed pause and a looper idle
            // give any stray request time before the state is checked to be still null.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(SubscriptionManager.getInstance().getSubscriptionState(channel));

            YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject().put("user", new JSONObject().put("name", "Rita"))
                    .put("isLoggedIn", true)), activity);
            button.performClick();
            // Waits on the shared SubscriptionManager state for the channel URL rather than on the
            // button, then checks that the label followed.
            LoopbackSite.await(() -> Boolean.TRUE.equals(SubscriptionManager.getInstance().getSubscriptionState(channel)));
            assertEquals(activity.getString(R.string.subscribed), button.getText().toString());

            button.performClick();
            // Idling shows the confirmation dialog the tap queued; its positive action confirms
            // the unsubscribe.
            shadowOf(Looper.getMainLooper()).idle();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            LoopbackSite.await(() -> Boolean.FALSE.equals(SubscriptionManager.getInstance().getSubscriptionState(channel)));
            assertEquals(activity.getString(R.string.subscribe), button.getText().toString());
        } finally {
            site.stop();
        }
    }
}
