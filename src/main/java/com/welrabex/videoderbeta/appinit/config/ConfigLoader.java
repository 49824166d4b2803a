/*
 * Loads the app's remote configuration as a critical init task, applies it, and reports success or
 * an error code. loadConfig tries the API endpoint first, then a fixed backup JSON when the
 * network is up. It then stops for a pending privacy prompt, filters ad providers, restores or
 * saves the shared RemoteConfig instance and merges supported sites. After that it applies the
 * endpoint, ad, ffmpeg and extractor plugin steps. The fetched object stays in the config field
 * for getConfig, while RemoteConfig.save publishes it to code that reads RemoteConfig.getInstance,
 * so saving must precede the steps that read the shared instance.
 */
package com.welrabex.videoderbeta.appinit.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.appinit.CriticalTask;
import com.welrabex.videoderbeta.appinit.Error;
import com.welrabex.videoderbeta.appinit.MineLioFetcher.PluginFetchTask;
import com.welrabex.videoderbeta.appinit.InitResult;
import com.welrabex.videoderbeta.appinit.config.remote.AdsConfig;
import com.welrabex.videoderbeta.appinit.config.remote.PlacementConfig;
import com.welrabex.videoderbeta.appinit.config.remote.ProviderConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.appinit.config.remote.SdkConfig;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.HttpClient;
import com.welrabex.videoderbeta.network.JsonHelper;
import com.welrabex.videoderbeta.network.NetworkConfigLoader;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.welrabex.videoderbeta.pulse.PulseTask;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.privacy.PrivacyDialogHelper;
import com.crashlytics.android.Crashlytics;
import com.norderia.ads.fetch.core.impl._native.MintegralNativeFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.google.gson.reflect.TypeToken;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * runInBackground hands straight to loadConfig, and isCritical always returns true. The
 * doFullTasks flag given to the constructor is read back from arg inside loadConfig.
 */
public class ConfigLoader extends AsyncOperation implements CriticalTask {

    /**
     * Last config chosen by loadConfig, null before it runs or when neither fetch produced one.
     */
    private RemoteConfig config;

    @Override
    protected Object runInBackground() {
        return loadConfig();
    }

    /**
     * doFullTasks goes to the superclass and comes back as arg, which loadConfig casts to Boolean
     * and unboxes, so it must not be null.
     */
    public ConfigLoader(Context context, boolean doFullTasks) {
        super(context, doFullTasks);
    }


    /**
     * Returns an InitResult holding this task and, on failure, an Error code. Code 1 means the
     * primary fetch failed with no network. Code 3 means no config could be obtained, or no cached
     * extractor plugin config exists at the end. Code 6 means a full run must show the privacy
     * dialog first.
     */
    protected InitResult loadConfig() {
        config = fetchRemoteConfig();
        if (config == null) {
            // Without network no backup request is made and the task fails at once with code 1.
            if (AppUtils.NetworkUtils.isNetworkAvailable(context)) {
                config = fetchBackupConfig();
            } else {
                return new InitResult(new Error(1), this);
            }
        }

        // fetchBackupConfig returns the previously saved shared instance when its own request
        // fails, so null here means neither a fresh nor a saved config exists.
        if (config == null) {
            return new InitResult(new Error(3), this);
        }


        boolean doFullTasks = (Boolean) arg;

        // The privacy check runs before anything is saved or applied, so a pending prompt leaves
        // the shared instance as it was.
        if (doFullTasks && PrivacyDialogHelper.shouldShowPrivacy(config)) {
            return new InitResult(new Error(6), this);
        }

        // filterByAllowedTypes edits the ads config of this same object, so its return value is
        // not needed.
        filterByAllowedTypes(config);
        restoreCachedConfig();
        // If neither a shared instance nor a legacy cache entry existed, the fresh config becomes
        // the shared instance before mergeSupportedSites runs. It is saved again after the merge.
        if (RemoteConfig.getInstance() == null)
            RemoteConfig.save(config);
        mergeSupportedSites(config);
        RemoteConfig.save(config);


        applyApiEndpoint(config);
        // Ad helpers are updated synchronously, but the provider prefetch loop is posted to the
        // main handler and runs after this call.
        prefetchAds(config);
        installFfmpeg(config);
        // The pulse is sent only on full runs and only while the preference does not mark it done.
        // Nothing in this method sets that mark.
        if (doFullTasks && !AppPreferences.isTaskDone("pulse_has_been_sent")) {
            new PulseTask(context).execute();
        }

        boolean extractorError=false;
        // The synchronous plugin fetch runs only on full runs with a crucial plugin entry whose
        // checksum is not yet recorded as ignored. The finally block records that checksum
        // whenever a download was attempted, even one that threw, so the same checksum does not
        // trigger it on later runs.
        if(doFullTasks && config.getExtractorConfig()!=null&&config.getExtractorConfig().getMineLio()!=null){
            MineLioConfig mineLio=config.getExtractorConfig().getMineLio();
            if(mineLio.isCrucial()) {
                if(!AppPreferences.isIgnoredExtractorCrucialHash(mineLio.getChecksum())) {

                    PluginFetchTask pluginFetchTask = new PluginFetchTask(context, mineLio);
                    boolean shouldFetch = pluginFetchTask.shouldDownload();
                    if (shouldFetch) {
                        try {
                            // The task that executes is built from MineLioConfig.getCurrent, the
                            // entry on the shared instance. The entry cached on success is the
                            // freshly loaded mineLio.
                            pluginFetchTask = new PluginFetchTask(context, MineLioConfig.getCurrent());
                            // executeSync blocks this task until the fetch ends, and its result is
                            // cast to boolean. A non-boolean or null result throws and is logged
                            // by the catch.
                            boolean done = (boolean) pluginFetchTask.executeSync();
                            if (done) {
                                MineLioConfig.saveCached(mineLio);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }finally {
                            AppPreferences.setIgnoredExtractorCrucialHash(mineLio.getChecksum());
                        }
                    }

                }
            }
        }

        // Full or not, every run that gets this far fails with code 3 when no plugin config is
        // cached, even though the remote config was already saved and applied.
        if(MineLioConfig.loadCached()==null){
            extractorError=true;
        }

        if(extractorError){
            return new InitResult(new Error(3), this);
        }

        return new InitResult(this);
    }

    /**
     * Ensures the ffmpeg file in the ffmpeg root directory matches the configured MD5 checksum by
     * copying it from the bundled asset. With a matching existing file it returns without touching
     * the disk. With a missing or mismatching file it deletes it, copies the asset, checks the
     * copy, and deletes the copy too if its MD5 still differs. Exceptions are logged to
     * Crashlytics and swallowed, so a failed install does not fail init.
     */
    private void installFfmpeg(RemoteConfig config) {
        if (config == null || config.getFfmpegConfig() == null) {
            return;
        }

        try {
            String checkSum = null;
            FfmpegDownloadInfo downloadInfo=config.getFfmpegConfig();
            if(downloadInfo!=null){
                checkSum=downloadInfo.getChecksum();
            }
            // A blank or invalid checksum skips the whole install, so no file is touched.
            if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{checkSum}) && checkSum != null) {
                AssetManager assetManager = context.getAssets();
                LocalFile dest = new LocalFile(FfmpegHelper.getFfmpegRootDir(context).getPath(), "ffmpeg");
                if (dest.exists() && dest.isFile() && checkSum.equals(AppUtils.FileUtils.getFileMd5(dest.getPath()))) {
                    return;
                }
                dest.delete();
                InputStream in = assetManager.open("ffmpeg");
                try {
                    OutputStream out = dest.openOutputStream(false);
                    try {
                        copyStream(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                dest = new LocalFile(FfmpegHelper.getFfmpegRootDir(context).getPath(), "ffmpeg");
                // A copy whose MD5 still differs is deleted, leaving no ffmpeg file at all.
                if (dest.exists() && dest.isFile() && checkSum.equals(AppUtils.FileUtils.getFileMd5(dest.getPath()))) {
                    return;
                }
                dest.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and writes only the bytes read each time.
     * Closing both streams is left to the caller's finally blocks.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Runs only when there is no shared instance, trying the legacy keys newest first and saving
     * the first RemoteConfig found. For example, if only CONFIG_CACHE_KEY_V2 holds an entry, V4
     * and V3 return null, V2 is used and CONFIG_CACHE_KEY is not read.
     */
    private void restoreCachedConfig() {
        if (RemoteConfig.getInstance() == null) {
            RemoteConfig restored = null;
            // legacy cache keys, newest first
            String[] keys = {
                    "CONFIG_CACHE_KEY_V4",
                    "CONFIG_CACHE_KEY_V3",
                    "CONFIG_CACHE_KEY_V2",
                    "CONFIG_CACHE_KEY"
            };
            for (String key : keys) {
                Object object = CacheHelper.get(true, key, RemoteConfig.class);
                if (object != null) {
                    restored = (RemoteConfig) object;
                    break;
                }
            }
            if (restored != null) {
                RemoteConfig.save(restored);
            }

            for (String key : keys) {
                CacheHelper.contains(true, key);
            }
        }
    }

    /**
     * Passes the config to the ad helpers, then posts the prefetch loop to the main handler. For
     * every provider in every placement, it prefetches once per enabled SDK entry with the same
     * SDK id. Provider id 16 also gets a prefetch and possibly a native fetch, if its CPA
     * impression count is not over the limit and the network condition holds. Any exception inside
     * the posted loop is swallowed.
     */
    private void prefetchAds(final RemoteConfig config) {
        VideoderUtils.onAppConfigLoaded(config);
        VideoderUtils.applyAdUnitCodes(config);
        VideoderUtils.applyAdUnitNames(config);
        DependencyProvider.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdsConfig adsConfig = config == null ? null : config.getAdsConfig();
                    List<SdkConfig> sdkConfigList = adsConfig == null ? null : adsConfig.getSdkConfigs();
                    if (VideoderUtils.isNullOrEmpty(sdkConfigList)) {
                        return;
                    }
                    List<PlacementConfig> placementConfigList = adsConfig.getPlacementConfigs();
                    if (VideoderUtils.isNullOrEmpty(placementConfigList)) {
                        return;
                    }
                    for (PlacementConfig placementConfig : placementConfigList) {
                        List<ProviderConfig> providerConfigList = placementConfig.getProviders();
                        if (VideoderUtils.isNullOrEmpty(providerConfigList)) {
                            continue;
                        }
                        for (ProviderConfig providerConfig : providerConfigList) {
                            for (SdkConfig sdkConfig : sdkConfigList) {
                                if (sdkConfig.getSdkId() == providerConfig.getSdkId() && sdkConfig.isEnabled()) {
                                    DependencyProvider.getInstance().providerRegistry.prefetch(
                                            providerConfig.getSdkId(),
                                            providerConfig.getSdkPlacementId(),
                                            adsConfig.isGDPRApplicable()
                                    );
                                }
                            }
                            if (providerConfig.getProviderId() == 16) {
                                int[] appUseNetworks = adsConfig.getVideoAdOnNetworks();
                                boolean over = InternalUtils.AdUtils.isOverCount(providerConfig.getCampaignType(),
                                        providerConfig.getProviderId(),
                                        providerConfig.getTimeForCPARateCheck(),
                                        providerConfig.getMaxImpressionsForCPA()
                                );
                                // A null or empty network list sets no restriction; otherwise the
                                // device must be connected to one of the listed network types.
                                if (!over && (appUseNetworks == null || appUseNetworks.length == 0 || InternalUtils.NetworkUtils.isConnectedToAny(appUseNetworks))) {
                                    DependencyProvider.getInstance().providerRegistry.prefetch(
                                            providerConfig.getSdkId(),
                                            providerConfig.getSdkPlacementId(),
                                            adsConfig.isGDPRApplicable()
                                    );

                                    // A native fetch starts only when the static pending slot
                                    // neither holds an ad nor is loading. The model is built from
                                    // a one-provider list, and the first ad of the response is
                                    // used.
                                    if (!MintegralNativeFetch.pending.hasAd() && !MintegralNativeFetch.pending.isLoading()) {
                                        List<ProviderConfig> fakeList = new ArrayList<ProviderConfig>();
                                        fakeList.add(providerConfig);
                                        AdResponse adResponse = VideoderUtils.buildNativeAdModel(adsConfig, placementConfig, fakeList, true);
                                        AdInfo adInfo = adResponse.getAds().get(0);
                                        MintegralNativeFetch fetcher = new MintegralNativeFetch(adResponse, adInfo, true);
                                        fetcher.execute();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }

    /**
     * When preferences force a set of provider ids, rewrites the ads config in place. It sets the
     * fail sleep to 10 * 1000, the video-ad networks to {1} and both native-ad counts to 0, and
     * keeps in each placement only providers whose id is in the set. Example: set {3, 7} with
     * providers 3, 5, 7 keeps 3 and 7 with campaign type 2 and zeroes the placement's use-time and
     * download-count thresholds. Exceptions are printed, and changes made before them remain.
     */
    private RemoteConfig filterByAllowedTypes(RemoteConfig config) {
        try {
            int[] allowedTypes = AppPreferences.getForceAdProviders();
            if (allowedTypes != null && allowedTypes.length > 0) {

                AdsConfig adsConfig = config == null ? null : config.getAdsConfig();
                if (adsConfig != null) {
                    adsConfig.setSleepOnFailDuration(10 * 1000L);
                    adsConfig.setVideoAdOnNetworks(new int[]{1});
                    adsConfig.setVideoAdAfterNNativeAds(0);
                    adsConfig.setFirstVideoAdAfterNNativeAds(0);
                    for (PlacementConfig placementConfig : adsConfig.getPlacementConfigs()) {
                        List<ProviderConfig> providerConfigList = placementConfig.getProviders();
                        if (providerConfigList == null) {
                            continue;
                        }
                        Iterator<ProviderConfig> it = providerConfigList.iterator();
                        while (it.hasNext()) {
                            ProviderConfig providerConfig = it.next();
                            boolean selected = false;
                            for (int type : allowedTypes) {
                                if (type == providerConfig.getProviderId()) {
                                    selected = true;
                                    break;
                                }
                            }

                            // Set on every provider visited, including those removed just below.
                            providerConfig.setAdFetchTimeout(20000L);

                            if (!selected) {
                                it.remove();
                            } else {
                                placementConfig.setShowAfterAppUseTime(0L);
                                placementConfig.setShowAfterDownloadsCount(0);
                                providerConfig.setCampaignType(2);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Requests the stored API endpoint plus /config/app with totalDownloads and betaUpdate query
     * parameters. It goes through RequestHelper with policy 1, result caching on and maxAge -1,
     * and parses the reply as ApiResponse<RemoteConfig>. Example: 42 downloads with beta updates
     * off gives totalDownloads=42 and betaUpdate=false. The payload is returned only for a
     * non-null response whose status is true. The endpoint must form a valid URL, since
     * HttpUrl.parse returns null otherwise.
     */
    private RemoteConfig fetchRemoteConfig() {
        HttpUrl httpUrl = HttpUrl.parse(AppPreferences.getApiEndPoint() + "/config/app");
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder.setQueryParameter("totalDownloads", String.valueOf(
                AppPreferences.getTotalDownloads()
        ));
        urlBuilder.setQueryParameter("betaUpdate", AppPreferences.isReceiveBetaUpdates()
                ? "true" : "false");
        Request request = new Request.Builder()
                .url(
                        urlBuilder.build()
                )
                .tag("ConfigFetchTask")
                .build();


        RequestHelper.RequestOptions requestOptions = new RequestHelper.RequestOptions.RequestOptionsBuilder(request)
                .policy(1)
                .cacheResult(true)
                .maxAge(-1L)
                .build();

        ApiResponse<RemoteConfig> apiResponse = (ApiResponse<RemoteConfig>) RequestHelper.fetch(
                requestOptions,
                new TypeToken<ApiResponse<RemoteConfig>>() {
                }.getType()
        );
        if (apiResponse != null && apiResponse.getStatus()) {
            return apiResponse.getResponse();
        }
        return null;
    }


    /**
     * Fetches the fixed backup JSON. If a shared instance exists, mergeConfig folds the backup
     * into it in place, after a saved ffmpeg entry that is not gzipped is replaced by the device
     * default. Otherwise the backup itself is used with the device ffmpeg entry. The result is
     * flagged fromBackup. On any failure the shared instance, possibly null, is returned
     * unchanged. forDeviceArch yields null on an unknown CPU, which makes installFfmpeg skip.
     */
    private RemoteConfig fetchBackupConfig() {
        HttpUrl httpUrl = HttpUrl.parse("https://config.example/android/config/api_backup_v4.json");
        RemoteConfig preferredConfig = RemoteConfig.getInstance();
        Request request = new Request.Builder()
                .url(httpUrl).build();
        Response response = HttpClient.execute(request);
        logBackupResult(response);
        if (response != null) {
            if (response.isSuccessful()) {
                RemoteConfig remoteConfig = (RemoteConfig) JsonHelper.parseResponse(response, RemoteConfig.class);
                if (remoteConfig != null) {
                    if (preferredConfig != null) {
                        if (preferredConfig.getFfmpegConfig() != null && !preferredConfig.getFfmpegConfig().gZipped) {
                            preferredConfig.setFfmpegConfig(FfmpegDownloadInfo.forDeviceArch());
                        }
                        mergeConfig(preferredConfig, remoteConfig);
                        remoteConfig = preferredConfig;
                    } else {
                        remoteConfig.setFfmpegConfig(FfmpegDownloadInfo.forDeviceArch());
                    }

                    remoteConfig.fromBackup = true;
                    preferredConfig = remoteConfig;
                }
            } else {
                // Only failed responses are closed here; a successful one goes to
                // JsonHelper.parseResponse.
                response.close();
            }
        }
        return preferredConfig;
    }

    public RemoteConfig getConfig() {
        return config;
    }

    /**
     * Reports every backup attempt to Crashlytics as a non-fatal exception, success included. A
     * null response counts as a failure.
     */
    private void logBackupResult(Response response) {
        if (response != null) {
            if (response.isSuccessful()) {
                Crashlytics.logException(new BackupSuccessException("Backup Successful"));
            } else {
                Crashlytics.logException(new BackupFailedException("Backup Failed"));
            }
        } else {
            Crashlytics.logException(new BackupFailedException("Backup Failed"));
        }
    }

    /**
     * c2's update and prompt configs replace c1's whenever present, while ads and extractor
     * configs come from c2 only where c1 has none. Example: c1 with ads A and no extractor plus c2
     * with ads B and extractor E leaves c1 with ads A and extractor E.
     */
    private void mergeConfig(@NonNull RemoteConfig c1, @NonNull RemoteConfig c2) {
        if (c2.getUpdateConfig() != null) {
            c1.setUpdateConfig(c2.getUpdateConfig());
        }
        if (c2.getPromptConfig() != null) {
            c1.setPromptConfig(c2.getPromptConfig());
        }
        if (c1.getAdsConfig() == null && c2.getAdsConfig() != null) {
            c1.setAdsConfig(c2.getAdsConfig());
        }
        if (c1.getExtractorConfig() == null && c2.getExtractorConfig() != null) {
            c1.setExtractorConfig(c2.getExtractorConfig());
        }
    }

    /**
     * Runs only when the user has saved sites. It drops pending new sites that are no longer
     * supported and queues each displayable supported site that is neither saved nor pending.
     * Sites visible by default are also inserted at their index in the supported list. Example:
     * supported [a, b, c], saved {a}, nothing pending, b and c displayable, c visible by default:
     * pending becomes [b, c], c is inserted at 2 and the new-sites counter resets. The pending
     * list is written back even without an extractor config. Exceptions are swallowed.
     */
    private void mergeSupportedSites(RemoteConfig config) {
        try {
            ArrayList<SiteConfig> sites = SavedSites.getInstance().getAllSitesCopy();
            if (sites != null && !sites.isEmpty()) {
                ArrayList<SiteConfig> newSites = SavedSites.getInstance().getNewSites();
                if (newSites == null) {
                    newSites = new ArrayList<>();
                }

                if (config.getExtractorConfig() != null) {
                    ArrayList<SiteConfig> supportedSites = config.getExtractorConfig().getSupportedSites();
                    if (supportedSites != null) {
                        Iterator<SiteConfig> it = newSites.iterator();
                        while (it.hasNext()) {
                            SiteConfig site = it.next();
                            // Matching compares site ids ignoring case, so ids differing only in
                            // case count as the same site.
                            if (!VideoderUtils.containsNameIgnoreCase(supportedSites, site.getId())) {
                                it.remove();
                            }
                        }

                        ArrayList<SiteConfig> lAddedSites = new ArrayList<>();
                        ArrayList<Integer> lAddedIndexes = new ArrayList<>();

                        boolean hasPendingAdds = false;
                        for (int i = 0; i < supportedSites.size(); i++) {
                            SiteConfig extractorSite = supportedSites.get(i);
                            if (!VideoderUtils.containsNameIgnoreCase(sites, extractorSite.getId()) &&
                                    !VideoderUtils.containsNameIgnoreCase(newSites, extractorSite.getId()) &&
                                    extractorSite.isDisplayable()
                                    ) {

                                newSites.add(extractorSite);
                                if (extractorSite.isVisibleByDefault()) {
                                    lAddedSites.add(extractorSite);
                                    lAddedIndexes.add(i);
                                }
                                hasPendingAdds = true;
                            }
                        }

                        // Saving before insertSites keeps the shared instance updated even if
                        // inserting throws.
                        RemoteConfig.save(config);

                        if (lAddedSites.size() > 0) {
                            SavedSites.getInstance().insertSites(lAddedSites, lAddedIndexes);
                        }
                        if (hasPendingAdds) {
                            AppPreferences.resetNewSitesEventCount();
                        }
                    }
                }

                SavedSites.getInstance().setNewSites(newSites);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Does nothing when the config or its general section is null.
     */
    private void applyApiEndpoint(RemoteConfig config) {
        if (config != null) {
            AppConfig appConfig = config.getGeneralConfig();
            if (appConfig != null)
                NetworkConfigLoader.applyRemoteFlags(appConfig.getNxj(), appConfig.getApiEndPoint());
        }
    }

    @Override
    public boolean isCritical() {
        return true;
    }

    /**
     * Both exception classes are private and only constructed in logBackupResult, as reports to
     * Crashlytics; they are never thrown.
     */
    private static class BackupFailedException extends Exception {
        BackupFailedException(String message) {
            super(message);
        }
    }

    private static class BackupSuccessException extends Exception {
        BackupSuccessException(String message) {
            super(message);
        }
    }

}
