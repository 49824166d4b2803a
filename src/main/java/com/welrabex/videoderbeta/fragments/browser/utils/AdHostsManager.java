/*
 * Process-wide singleton that downloads the hosts file described by HostsFileConfig.getCurrent and
 * tells registered listeners about it. init must run before getInstance, which otherwise throws.
 * fetch starts a HostsFetcher unless one is already running. The fetcher asks for a download only
 * when no config is installed or the installed checksum differs from the requested one, and it
 * posts onHostsChanged to the main thread when it does. After a successful download the requested
 * config is saved as installed and onHostsLoaded goes to every listener.
 */
package com.welrabex.videoderbeta.fragments.browser.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import android_file.io.LocalFile;
import com.welrabex.videoderbeta.FileDownloadTask;
import com.welrabex.videoderbeta.appinit.config.remote.HostsFileConfig;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

public class AdHostsManager {
    private static AdHostsManager instance;
    private Context context;
    private ArrayList<HostsListener> listeners;
    private HostsFetcher fetcher;

    private AdHostsManager(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
    }

    public static void init(Context context) {
        instance = new AdHostsManager(context);
    }

    public static AdHostsManager getInstance() {
        if (instance == null) {
            throw new ExceptionInInitializerError("Ads HostFile fetcher must be initialiazed before it is used.");
        }
        return instance;
    }

    public void addListener(HostsListener listener) {
        // A listener registered twice is kept only once, so it is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(HostsListener listener) {
        listeners.remove(listener);
    }

    public void fetch() {
        if (fetcher == null || !fetcher.isRunning()) {
            // The config is captured here so that the version saved after the download is the one
            // requested, even if the current config changes in the meantime.
            final HostsFileConfig current = HostsFileConfig.getCurrent();
            fetcher = new HostsFetcher(context, current);
            fetcher.setCallback(new AsyncOperation.ResponseCallback<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // Only a true response saves the config and notifies listeners; a false one
                    // leaves both the installed config and the listeners untouched.
                    if (response) {
                        HostsFileConfig.save(current);
                        notifyHostsLoaded();
                    }
                }
            });
            fetcher.execute();
        }
    }

    public boolean isLoaded() {
        return fetcher != null && fetcher.isRunning();
    }


    private void notifyHostsChanged () {
        for (HostsListener l : listeners) {
            l.onHostsChanged();
        }
    }

    private void notifyHostsLoaded () {
        for (HostsListener l : listeners) {
            l.onHostsLoaded();
        }
    }






    /**********Listeners****************/
    public interface HostsListener {
        void onHostsLoaded();
        void onHostsChanged();
    }




    /**************Downloader*********/
    private class HostsFetcher extends FileDownloadTask {
        private HostsFileConfig requestedVersion;
        private HostsFileConfig installedVersion;

        public HostsFetcher(Context context, HostsFileConfig requested) {
            super(context, null);
            this.requestedVersion = requested;
            this.installedVersion = HostsFileConfig.load();
        }

        @Override
        public boolean shouldDownload() {
            // A download is due when no config is installed or the installed checksum differs from
            // the requested one. Equal checksums, or no requested config, skip it without
            // notifying. The change notice is posted to the main looper, so listeners run on the
            // main thread.
            if (requestedVersion != null && (installedVersion == null || !installedVersion.getChecksum().equals(requestedVersion.getChecksum()))) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyHostsChanged();
                    }
                });
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected LocalFile getTempFile() {
            return HostsFileConfig.getTempHostsFile(context);
        }

        @Override
        protected LocalFile getDestinationFile() {
            return HostsFileConfig.getHostsFile(context);
        }

        @Override
        protected String getUrl() {
            return requestedVersion.getUrl();
        }

        @Override
        protected String getExpectedHash() {
            return requestedVersion.getChecksum();
        }
    }
}
