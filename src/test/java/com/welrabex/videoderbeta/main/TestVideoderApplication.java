package com.welrabex.videoderbeta.main;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * Robolectric's host adapter for the real application class (Robolectric uses "Test" + the application
 * class when it exists): Fresco's SoLoader has no native library dir here, so it runs in test mode; and
 * Robolectric runs every test's application in one JVM where a device starts a new process, so the
 * singletons that onCreate sets up once per process (bound to that process's context, databases and
 * threads) start afresh, as in a new process.
 */
public class TestVideoderApplication extends VideoderApplication {
    private static final String[] PROCESS_SINGLETONS = {
            "com.norderia.ads.other.DependencyProvider",
            "com.evrolix.hlsdownloader.database.DownloadDatabaseHelper",
            "com.telvatec.database.FastDownloaderDatabaseHelper",
            "com.welrabex.videoderbeta.config.YtConfigBus",
            "com.welrabex.videoderbeta.fragments.browser.utils.AdHostsManager",
            "com.welrabex.videoderbeta.appinit.MineLioFetcher",
            "minelio.norderia.com.internal.libs.cacher.CacheDatabaseHelper",
            "com.welrabex.videoderbeta.taskmanager.database.VideoderTaskDatabaseHelper",
            "com.welrabex.videoderbeta.taskmanager.TaskManager",
            "com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher"};

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            for (String name : PROCESS_SINGLETONS) {
                Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
