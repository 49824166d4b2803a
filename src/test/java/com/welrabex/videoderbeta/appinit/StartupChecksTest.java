/*
 * Runs two splash steps directly. AdIdTask must create a UUID device id on its first run and keep
 * that same id on a second run. PremiumVerifier, on a bare activity without the validator app,
 * must fail with init code 4, a false status and verification code 998, and the stored premium
 * flag must stay false.
 */
package com.welrabex.videoderbeta.appinit;

import android.app.Activity;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.DeviceIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The splash's device-id and premium steps, run directly. */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest {

    @Test
    public void adIdTaskStoresOneDeviceIdOnce() {
        // A fresh Robolectric app has no device id, so the first run is the one that creates it.
        assertNull(DeviceIdProvider.getDeviceId());
        InitResult first = (InitResult) new AdIdTask(RuntimeEnvironment.getApplication()).executeSync();
        assertTrue(first.isSuccess());
        String id = DeviceIdProvider.getDeviceId();
        // The round trip through UUID.fromString requires a canonical UUID string; a malformed id
        // throws IllegalArgumentException.
        assertEquals(id, UUID.fromString(id).toString());
        // A device that already has an id keeps it, and the check passes.
        assertTrue(((InitResult) new AdIdTask(RuntimeEnvironment.getApplication()).executeSync()).isSuccess());
        assertEquals(id, DeviceIdProvider.getDeviceId());
    }

    @Test
    public void premiumStaysUnpaidWithoutTheValidatorApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The bare activity reports no Play Store, which is the setting for the 998 outcome below.
        assertFalse(PremiumVerifier.isPlayStoreAvailable(activity));
        PremiumVerifier verifier = new PremiumVerifier(activity);
        InitResult result = (InitResult) verifier.executeSync();
        assertEquals(4, result.getError().getCode());
        assertFalse(verifier.getResponse().getStatus());
        assertEquals(998, verifier.getResponse().getVerificationError().getErrorCode());
        assertFalse(AppPreferences.isPremium());
    }
}
