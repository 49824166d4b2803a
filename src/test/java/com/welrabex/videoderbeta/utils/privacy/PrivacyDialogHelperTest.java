/*
 * Checks the privacy terms gate in PrivacyDialogHelper. Terms that are not required are agreed to
 * without a dialog and never shown. A newer required version is shown. Agreeing through the dialog
 * passes true to the callback, closes the dialog, and stops that version from being shown again.
 * Configs are parsed from JSON with Gson and carry only the agreement block.
 */
package com.welrabex.videoderbeta.utils.privacy;

import android.app.Activity;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms gate: required terms hold the start until agreed to; optional ones are agreed silently. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogHelperTest {

    /**
     * Only version and agreementRequired change between calls; the URL is fixed at port 9 on
     * loopback.
     */
    private static RemoteConfig config(int version, boolean required) {
        return new Gson().fromJson("{\"generalConfig\":{\"privacyAgreementConfig\":{\"url\":\"http://127.0.0.1:9/terms\","
                + "\"version\":" + version + ",\"agreementRequired\":" + required + "}}}", RemoteConfig.class);
    }

    @Test
    public void requiredTermsGateUntilAgreed() {
        // Version 2 that is not required needs no dialog, yet the next line shows it counts as
        // agreed.
        assertFalse(PrivacyDialogHelper.shouldShowPrivacy(config(2, false)));
        assertTrue(PrivacyDialogHelper.hasAgreedToTerms());

        RemoteConfig newer = config(3, true);
        // A required version 3, newer than the one agreed silently, needs the dialog.
        assertTrue(PrivacyDialogHelper.shouldShowPrivacy(newer));

        final AtomicReference<Boolean> decided = new AtomicReference<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PrivacyDialogHelper(activity, new PrivacyDialogHelper.AgreementCallback() {
            @Override
            public boolean decide(boolean didUserAgree) {
                decided.set(didUserAgree);
                return true;
            }
        }).showDelayed(newer, 0);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is the agree action; idling again delivers the callback and the
        // dismissal.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(decided.get());
        assertFalse(dialog.isShowing());
        // Once version 3 is agreed to, the same config no longer asks.
        assertFalse(PrivacyDialogHelper.shouldShowPrivacy(newer));
    }
}
