/*
 * Checks that the premium check stays unpaid in three cases, all served by the loopback server.
 * The first has a loaded config but no validator app. The second has the validator installed by a
 * non-store installer. The third has the validator reported as installed from the Play Store, with
 * a checksum the server refuses. The verify helper runs a PremiumVerifier, asserts init error code
 * 4 and returns the verification error code, which is the only value that tells the cases apart.
 * ConfigLoader has to run first, with the API base already pointing at the server.
 */
package com.welrabex.videoderbeta.appinit;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.main.AppPreferences;

import minelio.norderia.com.internal.app.premium.PremiumChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The premium check answers unpaid for a sideloaded validator and on the server's refusal (/verify/premium). */
@RunWith(RobolectricTestRunner.class)
public class PremiumVerifierTest {

    private final LoopbackServer server = new LoopbackServer();

    @After
    public void stopServer() {
        // @After runs even when the test fails, so the server is stopped after every run.
        server.stop();
    }

    @Test
    public void sideloadedValidatorAndServerRefusalStayUnpaid() throws Exception {
        // start() returns the server's base URL, and every API request that follows goes to it.
        AppPreferences.setApiBaseUrl(server.start());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ConfigLoader(activity.getApplicationContext(), false).executeSync();

        assertFalse(PremiumChecker.getInstance().isPremium(activity));

        PackageInfo validator = new PackageInfo();
        validator.packageName = "com.norderia.premium";
        validator.versionCode = 10;
        // Registers the validator package with Robolectric's package manager, so the verifier
        // finds it installed.
        shadowOf(activity.getPackageManager()).installPackage(validator);
        // A non-store installer name for the validator gives verification code 990.
        activity.getPackageManager().setInstallerPackageName("com.norderia.premium", "com.example.sideload");
        assertEquals(990, verify(activity, null));
        assertFalse(PremiumChecker.getInstance().isPremium(activity));

        // The same package now reports the Play Store installer, and the expected outcome moves
        // from 990 to the server's refusal, 997.
        activity.getPackageManager().setInstallerPackageName("com.norderia.premium", "com.android.vending");
        assertEquals(997, verify(activity, "0123456789abcdef0123456789abcdef"));
        assertFalse(AppPreferences.isPremium());
    }

    /** Runs the verifier as the splash does and returns the verification error code. */
    private int verify(Activity activity, String fileMd5) throws Exception {
        PremiumVerifier verifier = new PremiumVerifier(activity);
        // A null argument leaves the verifier's own fileMd5 untouched.
        if (fileMd5 != null) {
            // The field name must match PremiumVerifier's private field, or getDeclaredField
            // throws NoSuchFieldException.
            Field md5 = PremiumVerifier.class.getDeclaredField("fileMd5");
            md5.setAccessible(true);
            md5.set(verifier, fileMd5);
        }
        InitResult result = (InitResult) verifier.executeSync();
        // Both cases in this helper end with init code 4, so only the verification code returned
        // below differs between them.
        assertEquals(4, result.getError().getCode());
        return verifier.getResponse().getVerificationError().getErrorCode();
    }
}
