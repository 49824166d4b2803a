/*
 * Starts the app through MainScreen on a device that reports location hardware and holds the
 * coarse-location permission, then checks that the main screen's search control appears and draws
 * the screen.
 */
package com.welrabex.videoderbeta.activities;

import android.Manifest;
import android.content.pm.PackageManager;

import com.welrabex.videoderbeta.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** A device with location hardware and the coarse-location permission starts to the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationHardwareStartTest {

    private MainScreen screen;

    @After
    public void stop() throws Exception {
        // screen is still null if MainScreen's constructor threw, and stop is skipped then.
        if (screen != null) {
            screen.stop();
        }
    }

    @Test
    public void startWithLocationHardwareReachesTheMainScreen() throws Exception {
        // Both settings go in before MainScreen runs the splash, so the splash and the main screen
        // start with them in place.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = new MainScreen();
        // view waits up to 30 s for the search control to show and fails the test otherwise, so
        // this line is the check.
        screen.view(R.id.search_house);
        MainScreen.png(screen.main, "location_start");
    }
}
