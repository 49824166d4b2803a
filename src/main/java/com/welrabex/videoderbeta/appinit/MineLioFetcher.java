/*
 * Keeps one process-wide fetcher that downloads the MineLio library named by the current config,
 * and saves that config once the download reports success. init must run before getInstance, which
 * throws otherwise. startPluginFetch builds a PluginFetchTask, which supplies the URL, checksum
 * and file locations to its FileDownloadTask parent. Through shouldDownload, the task compares the
 * remote config with the cached one to decide whether a download is needed.
 */
package com.welrabex.videoderbeta.appinit;

import android.content.Context;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.FileDownloadTask;
import com.welrabex.videoderbeta.appinit.config.MineLioConfig;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

public class MineLioFetcher {

    private Context context;
    private PluginFetchTask task;

    // region: lifecycle

    private static MineLioFetcher instance;

    private MineLioFetcher(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new MineLioFetcher(context);
    }

    public static MineLioFetcher getInstance() {
        if (instance == null) {
            throw new ExceptionInInitializerError("Need to initialize MineLioFetcher before using.");
        }
        return instance;
    }
    // endregion: lifecycle

    // region: impl

    public void startPluginFetch() {
        // A fetch already running is left alone, so repeated calls start at most one download at a
        // time.
        if (task != null && task.isRunning()) {
            return;
        }
        final MineLioConfig config = MineLioConfig.getCurrent();
        task = new PluginFetchTask(context, config);
        task.setCallback(new AsyncOperation.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                handleResult(response);
            }

            public void handleResult(Boolean response) {
                // The config is saved only on true, which makes the next task's fallback match it,
                // so the same checksum is not fetched again.
                if (response) {
                    MineLioConfig.saveCached(config);
                }
            }
        });
        task.execute();
    }
    // endregion: impl

    // region: task

    public static class PluginFetchTask extends FileDownloadTask {

        private MineLioConfig plugin;
        private MineLioConfig fallbackPlugin;

        public PluginFetchTask(Context context, MineLioConfig plugin) {
            super(context, null);
            // The cached config is read once here, so shouldDownload compares against the state at
            // construction time.
            fallbackPlugin = MineLioConfig.loadCached();
            this.plugin = plugin;
        }

        @Override
        protected LocalFile getTempFile() {
            return MineLioConfig.getTempLibFile(context);
        }

        @Override
        protected LocalFile getDestinationFile() {
            return MineLioConfig.getLibFile(context);
        }

        @Override
        protected String getUrl() {
            return plugin.getDownloadUrl();
        }

        @Override
        protected String getExpectedHash() {
            return plugin.getChecksum();
        }

        @Override
        public boolean shouldDownload() {

            // Without a remote config, the local library and the cached config are removed and
            // nothing is downloaded. Otherwise a download is skipped only when the cached checksum
            // equals the remote one and the library file exists. A changed checksum or a deleted
            // file triggers a new download.
            boolean remoteConfigExists = (plugin != null);
            boolean fallbackConfigExistsAndMatch = (fallbackPlugin != null && plugin != null &&
                    fallbackPlugin.getChecksum().equals(plugin.getChecksum()) && MineLioConfig.getLibFile(context).exists());

            if (!remoteConfigExists) {
                LocalFile destination = MineLioConfig.getLibFile(context);
                if (destination.exists() && destination.isFile()) {
                    destination.delete();
                }
                MineLioConfig.saveCached(null);
                return false;
            }
            return !fallbackConfigExistsAndMatch;
        }
    }
    // endregion: task
}
