package com.welrabex.videoderbeta.main;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's host adapter for the real application class (Robolectric uses "Test" + the application
 * class when it exists): Fresco's SoLoader has no native library dir here, so it runs in test mode.
 */
public class TestVideoderApplication extends VideoderApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
