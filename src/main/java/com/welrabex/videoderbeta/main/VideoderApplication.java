/*
 * Builds the process-wide environment in onCreate: the preference context and cache database come
 * first, then crash reporting, the ad loaders, theme, analytics, the task and history databases,
 * the download engines, the HTTP client, the image pipelines, the schedulers, the background
 * service, the extractor bridge and the root check, in that order. The extractor library gets a
 * Communicator that sends its HTTP calls, script evaluation and error reports to app helpers.
 * attachBaseContext applies the stored locale before onCreate runs. The class also shares one
 * reference-counted partial wake lock, created on first use, through acquireWakeLock and
 * releaseWakeLock.
 */
package com.welrabex.videoderbeta.main;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.support.v7.view.ContextThemeWrapper;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.AdsEventForwarder;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.FirebaseTracker;
import com.welrabex.videoderbeta.analytics.GoogleAnalyticsTracker;
import com.welrabex.videoderbeta.appinit.MineLioFetcher;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.extractor.ExtractorHttpBridge;
import com.welrabex.videoderbeta.fragments.browser.utils.AdHostsManager;
import com.welrabex.videoderbeta.fragments.search.history.HistoryDatabaseHelper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.network.HttpClient;
import com.welrabex.videoderbeta.pulse.PulseScheduler;
import com.welrabex.videoderbeta.services.VideoderService;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.completion.DownloadNotifier;
import com.welrabex.videoderbeta.taskmanager.database.VideoderTaskDatabaseHelper;
import com.welrabex.videoderbeta.update.UpdateManager;
import com.welrabex.videoderbeta.utils.DeviceIdProvider;
import com.welrabex.videoderbeta.utils.JsEvaluator;
import com.welrabex.videoderbeta.utils.LocaleHelper;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.root.RootManager;
import com.welrabex.videoderbeta.config.YtConfigBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import io.fabric.sdk.android.Fabric;
import com.telvatec.main.FastDownloader;
import com.norderia.ads.loader.AdLoader;
import com.norderia.ads.loader.adapters.AdMobAdapter;
import com.norderia.ads.loader.adapters.AppLovinAdapter;
import com.norderia.ads.loader.adapters.AppnextAdapter;
import com.norderia.ads.loader.adapters.MintegralAdapter;
import com.norderia.ads.loader.adapters.MoPubAdapter;
import com.norderia.ads.loader.adapters.StartAppAdapter;
import com.norderia.ads.other.DependencyProvider;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.MaterialDialogsUtil;
import com.evrolix.hlsdownloader.main.HlsDownloader;

import velrilix.norderia.com.Communicator;
import velrilix.norderia.com.ExtractorLibInitiator;
import velrilix.norderia.com.net.HttpRequest;
import velrilix.norderia.com.net.HttpResponse;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.cacher.CacheDatabaseHelper;
import minelio.norderia.com.internal.libs.language.LanguageSettings;

public class VideoderApplication extends Application {

    public static RootManager.RootStatus themeStore;

    /**
     * Created by getWakeLock on first use and reference counted, so each acquireWakeLock needs a
     * matching releaseWakeLock before the lock is actually let go.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before every other step so the AppPreferences calls further down, such as the
        // preview resets, have a context to work with.
        AppPreferences.setContext(this);
        CacheDatabaseHelper.init(this);
        // Crash reporting starts before the ad SDKs and the rest of the setup, so exceptions
        // thrown in those later steps reach Crashlytics.
        initCrashReporting();
        initAds();

        VideoderUtils.applyThemeSettings(this, false);
        initTheme();
        initAnalytics();
        FirebaseTracker.initialize(this);
        GoogleAnalyticsTracker.initialize(this);
        VideoderTaskDatabaseHelper.init(this);
        HistoryDatabaseHelper.init(this);
        com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryDatabaseHelper.init(this);
        FastDownloader.init(this, null);
        HlsDownloader.init(this, null);
        CacheDatabaseHelper.init(this);
        HttpClient.initialize(this);
        YtConfigBus.init(this);
        initImageLoader();
        AppPreferences.setManualResForPreview(false);
        // Preview playback speed is reset to normal on every launch, value 1.0 with label 1x, just
        // as the manual preview resolution is switched off on the line above.
        AppPreferences.setManualPlaybackSpeedForPreview(new PreviewViewHelper.PlaybackSpeed(1.0f, "1x"));
        UpdateManager.scheduleAlarm(this);
        PulseScheduler.schedule(this);
        VideoderService.start(this);
        // Hands the extractor library the Communicator built below, so its network, script and
        // logging calls run through app code.
        ExtractorLibInitiator.init(createCommunicator());
        MineLioFetcher.init(this);
        AdHostsManager.init(this);
        TaskManager.init(this);

        // Reads the elevated background colour from the current theme for the MaterialDialogs
        // theme singleton; this runs after initTheme, so any night colour change made there is
        // already stored.
        MaterialDialogsUtil.updateMaterialDialogsThemeSingleton(this, ATHUtil.resolveColor(this, R.attr.colorBackgroundElevation2));
        noOp();
        startRootCheck();
    }

    /**
     * Every ad adapter is built on a context wrapped in the activity theme from ThemeStore, so
     * views they inflate from the application context still get themed attributes. Three adapters
     * take a key from string resources. DependencyProvider receives the adapters, a theme config,
     * an event forwarder and the install button label, and only after that are ad unit codes, app
     * config and unit names applied from the RemoteConfig singleton.
     */
    private void initAds() {
        Context applicationContext = getApplicationContext();
        Context applicationContext2 = new ContextThemeWrapper(
                applicationContext,
                ThemeStore.activityTheme(this, false));

        AdLoader[] adLoaders = new AdLoader[]{
                new AppLovinAdapter(applicationContext2),
                new AppnextAdapter(applicationContext2),
                new MintegralAdapter(getString(R.string.mobvista_key), applicationContext2),
                new MoPubAdapter(applicationContext2),
                new StartAppAdapter(getString(R.string.startapp_key), applicationContext2),
                new AdMobAdapter(getString(R.string.admob_key), applicationContext2),
        };

        DependencyProvider.init(applicationContext2,
                VideoderUtils.createThemeConfig(this),
                new AdsEventForwarder(),
                getResources().getString(R.string.install_now), adLoaders);

        VideoderUtils.applyAdUnitCodes(RemoteConfig.getInstance());
        VideoderUtils.onAppConfigLoaded(RemoteConfig.getInstance());
        VideoderUtils.applyAdUnitNames(RemoteConfig.getInstance());
    }

    private void startRootCheck() {
        RootManager.getInstance().startCheck(this);
    }

    /**
     * EventTracker.flurryEnabled starts false, and the listener sets it to true only once a Flurry
     * session has begun, so code that checks the flag sees false until then. The session
     * continuation window is 100 ms.
     */
    private void initAnalytics() {
        EventTracker.flurryEnabled = false;
        new com.flurry.android.FlurryAgent.Builder()
                .withLogEnabled(true)
                .withContinueSessionMillis(100L)
                .withListener(new com.flurry.android.FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        EventTracker.flurryEnabled = true;
                    }
                })
                .build(this, "FLURRY_API_KEY_PLACEHOLDER");
    }

    /**
     * The language migration always runs first. Any stored night primary colour other than the one
     * constant checked below is left unchanged.
     */
    private void initTheme() {
        LanguageSettings.migrateLegacyLanguage(this);
        // replace the stored near-black primary colour with the night theme default
        if (ThemeStore.primaryColorNight(this) == -15658735) {
            ThemeStore.editTheme(this)
                    .primaryColorNight(getResources().getColor(R.color.default_night_primary_color))
                    .commit();
            VideoderUtils.refreshThemeResources();
        }
    }

    /**
     * The extractor library calls back into this object: plain requests and API calls go to
     * ExtractorHttpBridge, scripts go to JsEvaluator, exceptions are printed and sent to
     * Crashlytics, and log lines go to Logger.
     */
    private Communicator createCommunicator() {
        return new Communicator() {

            @Override
            public HttpResponse request(HttpRequest request, boolean secure) {
                return ExtractorHttpBridge.execute(request, secure);
            }

            @Override
            public HttpResponse makeApiCall(HttpRequest httpRequest) {
                return ExtractorHttpBridge.executeWithBaseUrl(httpRequest);
            }

            @Override
            public void logException(Throwable th) {
                th.printStackTrace();
                Crashlytics.logException(th);
            }

            @Override
            public Object runRhinoScript(String script, String functionName, Object[] functionArgs, Class<?> classType) throws Exception {
                return JsEvaluator.evaluateJavascript(script, functionName, functionArgs);
            }

            @Override
            public void log(String tag, String message) {
                Logger.log(tag, message);
            }

            @Override
            public void log(Throwable throwable, String message, Object... args) {
                Logger.log(message);
            }
        };
    }

    /**
     * Sets up two image libraries side by side. Fresco gets downsampling and a disk cache capped
     * at 20 MB, which shrinks to 5 MB on low disk space and 2 MB on very low disk space. Universal
     * Image Loader gets a 5 MB memory cache, at most 100 disk cache files and 10 threads. The
     * sizes are long products, e.g. 20L * 1024 * 1024 = 20,971,520 bytes.
     */
    private void initImageLoader() {
        com.facebook.cache.disk.DiskCacheConfig diskCacheConfig = com.facebook.cache.disk.DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(20L * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(5L * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(2L * 1024 * 1024)
                .build();

        com.facebook.drawee.backends.pipeline.Fresco.initialize(this, com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build());

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileCount(100)
                .memoryCacheSize(5 * 1024 * 1024)
                .threadPoolSize(10)
                .build();

        ImageLoader.getInstance().init(configuration);
    }

    /**
     * Starts Fabric with Crashlytics and Answers, then tags reports with the device id only when
     * AppUtils finds it neither blank nor invalid; otherwise reports carry no user identifier.
     */
    private void initCrashReporting() {
        Fabric.with(this, new Crashlytics(), new Answers());
        String id = DeviceIdProvider.getDeviceId();
        if (!AppUtils.StringUtils.isBlankOrInvalid(id)) {
            Crashlytics.setUserIdentifier(id);
        }
    }

    @Override
    public void onTerminate() {
        DownloadNotifier.getInstance().cancelAllNotifications(this);
        super.onTerminate();
    }

    /**
     * Creates the partial wake lock on the first call and returns that same instance afterwards. A
     * partial lock keeps the CPU running while the screen may be off.
     */
    public PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "videoder:mainWakeLock");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    /**
     * Each call adds one hold on the shared counted lock. Exceptions are printed and swallowed, so
     * callers never see a failure here.
     */
    public void acquireWakeLock() {
        try {
            getWakeLock().acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops one hold. Releasing a reference-counted wake lock more times than it was acquired
     * throws, and the catch prints that instead of crashing.
     */
    public void releaseWakeLock() {
        try {
            getWakeLock().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base context is attached before onCreate, so applying the saved locale here means
     * resources loaded during startup already use that language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LocaleHelper.applyLocale(this);
    }

    private void noOp() {
    }
}
