/*
 * Callbacks a PluginDownloader delivers on the main thread as a plugin download starts, makes
 * progress, finishes or fails.
 */
package com.welrabex.videoderbeta.plugindownloader.plugin_downloader;

public interface PluginDownloadListener {
    void onStart(PluginDownloader downloader);

    void onError(PluginDownloader downloader, PluginError error);

    void onProgressUpdate(PluginDownloader downloader);

    void onFinish(PluginDownloader downloader);
}
