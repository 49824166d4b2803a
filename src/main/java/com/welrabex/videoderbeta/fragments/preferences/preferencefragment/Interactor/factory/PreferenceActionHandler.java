/*
 * Turns clicks on settings rows into actions. handlePreferenceClick switches on the row's integer
 * type and hands off to one handler per type. Each handler either flips a stored flag at once,
 * opens a choice, seek-bar, confirm, folder or colour dialog, or starts background work. Most
 * handlers store the outcome through AppPreferences, ThemeStore or YtAccountStore, report it to
 * EventTracker, and then use the PreferenceActions listener to redraw a row or restart the
 * activity, passing the row type as the key. Slow steps run in a BackgroundLoader whose UI work
 * goes back through the listener's runOnUiThread, and the static helpers at the end clear tasks,
 * download records and cache folders or rebuild the account language and region.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.folderpicker.FolderPicker;
import com.welrabex.videoderbeta.folderpicker.FolderPickerConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.downloads.DownloadItemActions;
import com.welrabex.videoderbeta.fragments.preferences.ThemeItem;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.BackgroundLoader;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.ConfirmDialog;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.SeekBarDialog;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.ChoiceDialog;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.DialogConfig;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.DialogConfigBuilder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.MultiSelectListener;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog.SingleSelectListener;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryDao;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.database.VideoderTaskDatabaseHelper;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.ui.customviews.ColorChooserDialog;
import com.welrabex.videoderbeta.utils.AutoResumeHelper;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.telvatec.database.FastDownloaderDatabaseHelper;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.evrolix.hlsdownloader.database.DownloadDatabaseHelper;

import android_file.io.LocalFile;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.libs.language.LanguageSettings;
import minelio.norderia.com.internal.model.StringKeyValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only the listener, so one instance serves every click of a screen. Handlers that finish
 * later, after a dialog answer or background task, still report through that same listener.
 */
public class PreferenceActionHandler {

    /** Listener of an ad fetched ahead of use (mode 2): the result stays for the next request. */
    private static final AdPlacementListener FETCH_ONLY = new AdPlacementListener() {
        // Both callbacks are empty, so neither a failed nor a ready ad triggers anything through
        // this listener.
        @Override
        public void onAdError(AdResponse response) {
        }

        @Override
        public void onAdReady(BaseAd ad) {
        }
    };

    /**
     * Assigned only in the constructor. Every handler's outcome goes through it, including
     * outcomes from dialog and background callbacks, so it must be non-null before the first click
     * arrives.
     */
    private PreferenceActions listener;

    public PreferenceActionHandler(PreferenceActions listener) {
        this.listener = listener;
    }

    /**
     * Dispatches on preference.getType(). Types 2 to 6 and 33 have no handler of their own and
     * only ask the listener to react to the changed preference. Each other listed type calls
     * exactly one handler with the same preference and context; for example type 23 ends in
     * confirmUninstallFfmpeg and type 34 in showCategoryDialog. Types that are not listed, such as
     * 1 or 27, reach default and do nothing.
     */
    public void handlePreferenceClick(final Preference preference, final Context context) {

        switch (preference.getType()) {

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 33: {
                listener.notifyPreferenceChanged(preference);
            }
            break;
            case 7: {
                showAppLanguageDialog(preference, context);
            }
            break;
            case 8: {
                showRegionDialog(preference, context);
            }
            break;
            case 9: {
                toggleYoutubeOption(preference, context);
            }
            break;
            case 10:
                showFolderPicker(preference, context);
                break;
            case 11: {
                showMaxTasksDialog(preference, context);
            }
            break;
            case 12: {
                showThreadsDialog(preference, context);
            }
            break;
            case 13: {
                showAutoTagDialog(preference, context);
            }
            break;
            case 14: {
                showAutoResumeDialog(preference, context);
            }
            break;
            case 15: {
                toggleAutoResume(preference, context);
            }
            break;
            case 16: {
                toggleTrackingOption(preference, context);
            }
            break;
            case 17: {
                toggleVideoPreview(preference, context);
            }
            break;
            case 18: {
                toggleOptionT(preference, context);
            }
            break;
            case 19: {
                toggleOptionR(preference, context);
            }
            break;
            case 20: {
                toggleSmartCopy(preference, context);
            }
            break;
            case 21: {
                toggleOptionW(preference, context);
            }
            break;
            case 22: {
                toggleOptionU(preference, context);
            }
            break;
            case 23: {
                confirmUninstallFfmpeg(preference, context);
            }
            break;
            case 24: {
                confirmResetApp(preference, context);
            }
            break;
            case 25: {
                confirmResetData(preference, context);
            }
            break;
            case 26: {
                applyDarkTheme(preference, context);
            }
            break;
            case 28: {
                showPrimaryColorChooser(preference, context);
            }
            break;
            case 29: {
                showAccentColorChooser(preference, context);
            }
            break;
            case 30: {
                showWifiDownloadDialog(preference, context);
            }
            break;
            case 31: {
                showGifDurationDialog(preference, context);
            }
            break;
            case 32: {
                showDefaultResolutionDialog(preference, context);
            }
            break;
            case 34: {
                showCategoryDialog(preference, context);
            }
            break;
            // Unlisted types are ignored silently rather than reported.
            default:
                break;
        }
    }

    /**
     * Shows a multi-choice list of four tag fields and stores the picked set as a JSON object of
     * four booleans. List position and JSON key are tied by order: 0 cover, 1 title, 2 artist, 3
     * album. The same order is used when building the checked list and when reading the selection
     * back.
     */
    private void showAutoTagDialog(final Preference preference, final Context context) {

        String[] options =
                VideoderUtils.getStringsById(context, new int[]{R.string.cover, R.string.title, R.string.artist, R.string.album});

        // Missing keys count as false, so an empty stored object opens with nothing checked.
        // Example: {"cover":true,"artist":true} gives checked = [0, 2].
        JSONObject json = AppPreferences.getAutoTagOptions();
        boolean cover = json.optBoolean("cover", false);
        boolean track = json.optBoolean("title", false);
        boolean artist = json.optBoolean("artist", false);
        boolean album = json.optBoolean("album", false);

        final ArrayList<Integer> checked = new ArrayList<>();

        if (cover) checked.add(0);
        if (track) checked.add(1);
        if (artist) checked.add(2);
        if (album) checked.add(3);

        // The builder is handed this config and is not kept. Only config reaches ChoiceDialog.show
        // below, so the title and button text must be chained on the builder before that call.
        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, Arrays.asList(options)
                , checked, new MultiSelectListener<String>() {
            @Override
            public String labelOf(String item) {
                return item;
            }

            @Override
            public void onSelected(Integer[] selected) {
                try {
                    // Starts from all four keys set to false and then sets only the chosen ones,
                    // so unticking an item clears it. Example: selected [1, 3] stores title and
                    // album as true and cover and artist as false. Positions other than 0 to 3 are
                    // skipped.
                    JSONObject json = new JSONObject();
                    json.put("cover", false);
                    json.put("title", false);
                    json.put("artist", false);
                    json.put("album", false);
                    for (int s : selected) {
                        if (s == 0)
                            json.put("cover", true);
                        else if (s == 1)
                            json.put("title", true);
                        else if (s == 2)
                            json.put("artist", true);
                        else if (s == 3)
                            json.put("album", true);
                    }
                    // Stored before the listener is told, so anything the listener reloads on
                    // notification sees the new options.
                    AppPreferences.setAutoTagOptions(json);
                    listener.notifyItemChanged(preference.getType());

                } catch (Exception e) {
                    // A JSON error is only printed. In that case nothing is stored and the row is
                    // not refreshed.
                    e.printStackTrace();
                }
            }
        }).setTitle(context.getString(R.string.auto_tag_dialog_title))
                .setPositiveText(context.getString(R.string.apply));

        new ChoiceDialog<>().show(config);

    }

    /**
     * Lets the user force a subset of ad networks, listed by the fixed provider ids in providers
     * and named through InternalUtils.AdUtils.getNetworkName. The stored setting holds provider
     * ids while the dialog works in list positions, so both directions map through the providers
     * array. After a change, the saved ads config is dropped, the remote config is reloaded and a
     * new ad is fetched ahead.
     */
    private void showCategoryDialog(final Preference preference, final Context context) {

        // Dialog positions index into this array both when preselecting and when reading the
        // answer. It is final so the selection callback can read it.
        final int[] providers =
                new int[]{1, 2, 3, 10, 14, 48, 45, 24, 30, 36, 39};

        String[] networkNames = new String[providers.length];

        for (int i = 0; i < networkNames.length; i++) {
            networkNames[i] = InternalUtils.AdUtils.getNetworkName(providers[i]);
        }

        // May be null, in which case nothing is preselected.
        int[] forcedProviders = AppPreferences.getForceAdProviders();

        final List<Integer> checked = new ArrayList<>();

        if (forcedProviders != null) {
            // Marks the position of each listed provider that appears among the forced ids. The
            // inner break adds a position only once even if an id repeats, and forced ids that are
            // not in the list are ignored. Example: forced {10, 39} checks positions 3 and 10.
            for (int i = 0; i < providers.length; i++) {
                int p = providers[i];
                for (int fp : forcedProviders) {
                    if (fp == p) {
                        checked.add(i);
                        break;
                    }
                }
            }
        }

        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, Arrays.asList(networkNames)
                , checked, new MultiSelectListener<String>() {
            @Override
            public String labelOf(String item) {
                return item;
            }

            @Override
            public void onSelected(Integer[] selected) {
                try {
                    // A null or empty selection stores an empty array rather than null, which
                    // clears any forcing.
                    if (selected == null || selected.length == 0) {
                        AppPreferences.setForceAdProviders(new Integer[0]);
                    } else {
                        // Maps positions back to ids. Example: selected [0, 4] stores {1, 14}.
                        List<Integer> providersList = new ArrayList<>();
                        for (int s : selected) {
                            int i = providers[s];
                            providersList.add(i);
                        }
                        AppPreferences.setForceAdProviders(providersList.toArray
                                (new Integer[providersList.size()]));
                    }

                    // Removes the ads section from the current remote config and writes it back,
                    // so the saved copy no longer carries the old ads setup.
                    RemoteConfig remoteConfig = RemoteConfig.getInstance();
                    remoteConfig.setAdsConfig(null);
                    RemoteConfig.save(remoteConfig);

                    // Resets the last-shown time to zero and clears the counter kept in the ad
                    // preferences, so timing starts afresh under the new provider set.
                    DependencyProvider.getInstance().preferences.setLastShownTime(0L);
                    DependencyProvider.getInstance().preferences.clearCounter();

                    // Reloads config asynchronously. The callback runs only once the load answers,
                    // so the queued ad is dropped and refetched after the new config is in place,
                    // not before.
                    ConfigLoader configLoader = new ConfigLoader(context.getApplicationContext(), false);
                    configLoader.setCallback(new AsyncOperation.ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            DependencyProvider.getInstance().fetchHelper.clearNextAd();
                            AdShowHelper.fetch(VideoderUtils.getAdModel(5), 2, null, FETCH_ONLY);
                        }
                    });
                    configLoader.execute();

                    // The row is refreshed right after the reload starts, without waiting for the
                    // reload to finish.
                    listener.notifyItemChanged(preference.getType());
                } catch (Exception e) {
                    // Any failure above is only printed, including one from RemoteConfig or from
                    // setting up ConfigLoader, and the row is then left unrefreshed.
                    e.printStackTrace();
                }
            }
        }).setTitle(context.getString(R.string.auto_tag_dialog_title))
                .setPositiveText(context.getString(R.string.apply));

        new ChoiceDialog<>().show(config);

    }

    /**
     * Single choice of three modes. The chosen position (0, 1 or 2) is stored as-is by
     * setAutoResumeDownloads, and the stored int is also used as the preselected position, so it
     * has to stay in that range.
     */
    private void showAutoResumeDialog(final Preference preference, final Context context) {

        String[] options = VideoderUtils.getStringsById(context,
                new int[]{R.string.never, R.string.any_network, R.string.only_over_wifi});

        // Indexed by the chosen position, so it must have as many entries as options.
        final String[] analyticsValues = new String[]{"", "", ""};

        int selected = AppPreferences.getAutoResumeDownloads();
        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, Arrays.asList(options)
                , selected, new SingleSelectListener<String>() {
            @Override
            public String labelOf(String item) {
                return item;
            }

            @Override
            public void onItemSelected(String item, int position) {
                AppPreferences.setAutoResumeDownloads(position);
                EventTracker.trackAutoResumeDownloads(analyticsValues[position]);
                listener.notifyItemChanged(preference.getType());
            }
        }).setTitle(context.getString(R.string.auto_resume_downloads))
                .setPositiveText(context.getString(R.string.ok))
                .setNegativeText(context.getString(R.string.cancel));

        new ChoiceDialog<>().show(config);
    }

    /**
     * Opens a folder picker at the current download location. The picker allows new folders, hides
     * hidden ones and only accepts writable folders, and the chosen folder's path becomes the new
     * default. context must be an AppCompatActivity: it is cast to one to show the picker and to
     * Activity for the storage access request.
     */
    private void showFolderPicker(final Preference preference, final Context context) {
        FolderPicker picker = FolderPicker.newInstance(new FolderPickerConfig.FolderPickerConfigBuilder()
                .setInitialPath(AppPreferences.getDefaultDownloadLocation(), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        StorageAccessHelper.getInstance().requestAccess((Activity) context,
                                null);
                    }
                }).setAllowCreateFolder(true).setShowHidden(false).setRequireWritable(true)
                .build());
        picker.setCallback(new FolderPicker.FolderPickerCallback() {
            @Override
            public void onFolderSelected(LocalFile folder) {
                AppPreferences.setDefaultDownloadLocation(folder.getPath());
                listener.notifyItemChanged(preference.getType());
            }
        });

        picker.show((AppCompatActivity) context);
    }

    /**
     * One-tap toggle. The new value is the inverse of preference.isDividerVisible(), and that same
     * inverse is stored, tracked and then shown by refreshing the row. The other one-tap toggles
     * below follow the same pattern.
     */
    private void toggleTrackingOption(Preference preference, Context context) {
        AppPreferences.setShowDownloadSpeedInBytes(!preference.isDividerVisible());
        EventTracker.trackDownloadSpeedFormat(!preference.isDividerVisible());
        listener.notifyItemChanged(preference.getType());
    }

    /**
     * Stores the inverted flag and then acts on current tasks straight away. The network type
     * checked is 6 when the flag turns on and 1 when it turns off. If the device is not on that
     * type, TaskManager gets command 4; otherwise AutoResumeHelper resumes tasks. Tracking and the
     * row refresh run in both cases.
     */
    private void toggleAutoResume(Preference preference, final Context context) {

        boolean autoResume = !preference.isDividerVisible();
        AppPreferences.setDownloadOnlyOverWifi(autoResume);
        if (!AppUtils.NetworkUtils.isNetworkType(context, !preference.isDividerVisible() ? 6 : 1)) {
            TaskManager.getInstance().sendCommand(4);

        } else {
            new AutoResumeHelper(context.getApplicationContext())
                    .resumeTasks();
        }

        EventTracker.trackDownloadOverWifi(autoResume);
        listener.notifyItemChanged(preference.getType());
    }

    /**
     * Offers automatic (0), fixed heights from 1080 down to 144, and audio (-1), with the stored
     * value preselected. A positive height must pass a warning dialog before it is stored.
     * Automatic and audio are stored at once.
     */
    private void showDefaultResolutionDialog(final Preference preference, final Context context) {

        List<Pair<String, Integer>> pairs = new ArrayList<>();
        pairs.add(Pair.create(context.getString(R.string.automatic), 0));
        pairs.add(Pair.create("", 1080));
        pairs.add(Pair.create("", 720));
        pairs.add(Pair.create("", 480));
        pairs.add(Pair.create("", 360));
        pairs.add(Pair.create("", 240));
        pairs.add(Pair.create("", 180));
        pairs.add(Pair.create("", 144));
        pairs.add(Pair.create(context.getString(R.string.audio), -1));

        // The comparison below uses == against the Integer in second, which unboxes it to a
        // numeric compare. A stored 720 selects position 2. A value not in the list, such as 400,
        // leaves the selection at 0 (automatic).
        int currentResolution = AppPreferences.getDefaultPreviewResolution();
        int selected = 0;
        for (int i = 0; i < pairs.size(); i++) {
            if (pairs.get(i).second == currentResolution) {
                selected = i;
                break;
            }
        }


        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, pairs, selected, new SingleSelectListener
                <Pair<String, Integer>>() {
            @Override
            public String labelOf(Pair<String, Integer> item) {
                return item.first;
            }

            @Override
            public void onItemSelected(final Pair<String, Integer> item, int position) {
                // Only positive heights go through the confirm dialog; 0 and -1 skip it.
                if (item.second > 0) {
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.show(context, context.getString(R.string.warning),
                            context.getString(R.string.default_res_pref_warn_message),
                            context.getString(R.string.ok), context.getString(R.string.cancel), new
                                    ConfirmDialog.Callback() {
                                        @Override
                                        public void onConfirm() {
                                            AppPreferences.setDefaultPreviewResolution(item.second);
                                            EventTracker.trackDefaultPlaybackRes(item.second);
                                            listener.notifyItemChanged(preference.getType());
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancel stores nothing but still refreshes the row
                                            // once the dialog closes.
                                            listener.notifyItemChanged(preference.getType());
                                        }
                                    });
                } else {
                    AppPreferences.setDefaultPreviewResolution(item.second);
                    EventTracker.trackDefaultPlaybackRes(item.second);
                    listener.notifyItemChanged(preference.getType());
                }
            }
        }).setTitle(context.getString(R.string.pref_title_default_playback_resolution));

        new ChoiceDialog<>().show(config);

    }

    /**
     * Lists localized languages as (code, name) pairs, labelled by name, and preselects the
     * current code. Picking one stores it locally at once. The account's language is then synced
     * in a BackgroundLoader, and the activity restarts whatever the sync returned.
     */
    private void showAppLanguageDialog(final Preference preference, final Context context) {


        List<Pair<String, String>> languages = LanguageSettings.getLocalizedLanguages(context);

        String currentLocale = LanguageSettings.getSelectedLanguage(context);

        int selected = 0;
        // Matches on first, the language code. An unknown current code leaves position 0 selected.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).first.equals(currentLocale)) {
                selected = i;
                break;
            }
        }


        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, languages, selected
                , new SingleSelectListener<Pair<String, String>>() {
            @Override
            public String labelOf(Pair<String, String> item) {
                return item.second;
            }

            @Override
            public void onItemSelected(Pair<String, String> item, int position) {
                // Stored before the background work starts, so the sync below reads the new code
                // back through getSelectedLanguage.
                LanguageSettings.setSelectedLanguage(context, item.first);
                // Tracks the value read back from LanguageSettings rather than item.first itself.
                EventTracker.trackLanguageChanged(LanguageSettings.getSelectedLanguage(context));
                listener.notifyItemChanged(preference.getType());
                BackgroundLoader<String> loader = new BackgroundLoader<>();
                loader.load(context, context.getString(R.string.please_wait),
                        new BackgroundLoader.Task<String>() {
                            @Override
                            public String doInBackground() {

                                try {
                                    YtAccountInfo accountInfo =
                                            YtAccountStore.loadAccountInfoOrDefault(context);

                                    String languageCode = LanguageSettings
                                            .getSelectedLanguage(context);
                                    if (languageCode.equals("")) {
                                        languageCode = "";
                                    }

                                    // Only the key is set; the value in the new StringKeyValue is
                                    // null.
                                    accountInfo.getLanguageInfo().setSelected(new StringKeyValue
                                            (languageCode, null));

                                    // Sync mode 1 is the same mode refreshExtractorConfig uses.
                                    PreferenceSyncer syncer = new PreferenceSyncer();
                                    String result = syncer.syncPreferences(context,
                                            accountInfo, 1);

                                    return result;
                                } catch (Exception e) {
                                    // Any failure turns into the error string, which onResult then
                                    // shows as a toast.
                                    e.printStackTrace();
                                }

                                return context.getString(R.string.error);

                            }

                            @Override
                            public void onResult(String result) {
                                // A result judged blank or invalid counts as success and resets
                                // the home cache. Any other text is shown to the user. In both
                                // cases the activity restarts next.
                                if (!AppUtils.StringUtils.isBlankOrInvalid(result)) {
                                    CustomToast.makeText(context, result).show();
                                } else {
                                    VideoderUtils.resetHomeCache();
                                }

                                listener.restartActivity(preference.getType());
                            }

                            @Override
                            public void runOnUiThread(Runnable runnable) {
                                // BackgroundLoader hands its UI-thread work here, and it is passed
                                // on to the listener.
                                listener.runOnUiThread(runnable);
                            }
                        });
            }
        }).setTitle(context.getString(R.string.select_app_language));

        new ChoiceDialog<>().show(config);
    }

    /**
     * Two choices, 3 and 6 seconds, backed by one boolean: position 1 means isPreviewGifDuration
     * is true. Example: a stored true makes enabled false, so position 1 is preselected, and
     * choosing position 0 then stores false.
     */
    private void showGifDurationDialog(final Preference preference, final Context context) {
        boolean enabled = !AppPreferences.isPreviewGifDuration();
        List<String> durations = new ArrayList<>();
        durations.add(context.getString(R.string.n_seconds, 3));
        durations.add(context.getString(R.string.n_seconds, 6));

        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, durations
                , enabled ? 0 : 1, new SingleSelectListener<String>() {
            @Override
            public String labelOf(String item) {
                return item;
            }

            @Override
            public void onItemSelected(String item, int position) {
                AppPreferences.setPreviewGifDuration(position == 1);
                EventTracker.trackGifDuration(position == 1);
                listener.notifyItemChanged(preference.getType());
            }
        })
                .setPositiveText(context.getString(R.string.ok))
                .setNegativeText(context.getString(R.string.cancel))
                .setTitle(context.getString(R.string.video_preview_gif_duration));

        new ChoiceDialog<>().show(config);

    }

    /**
     * Lists the region options from the stored account info, labelled by value and preselected by
     * key. The pick is written into freshly loaded account info and synced in the background.
     * Unlike the language dialog, the activity restarts only when the result is blank or invalid;
     * any other text is only toasted.
     */
    private void showRegionDialog(final Preference preference, final Context context) {

        YtAccountInfo accountInfo = YtAccountStore.loadAccountInfoOrDefault(context);

        List<StringKeyValue> regions = YtAccountStore.loadAccountInfoOrDefault(context).getRegion().getOptions();

        // getRegion() and its selected entry must be non-null here, because getKey is called on
        // them directly.
        String currentLocale = accountInfo
                .getRegion().getSelected().getKey();

        int selected = 0;
        // Matches on key. If the selected key is not among the options, position 0 is preselected.
        for (int i = 0; i < regions.size(); i++) {
            if (currentLocale.equals(regions.get(i).getKey())) {
                selected = i;
                break;
            }
        }


        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, regions, selected
                , new SingleSelectListener<StringKeyValue>() {
            @Override
            public String labelOf(StringKeyValue item) {
                return item.getValue();
            }

            @Override
            public void onItemSelected(final StringKeyValue item, int position) {


                BackgroundLoader<String> loader = new BackgroundLoader<>();
                loader.load(context, context.getString(R.string.please_wait),
                        new BackgroundLoader.Task<String>() {
                            @Override
                            public String doInBackground() {

                                try {
                                    // Account info is loaded again on the worker thread instead of
                                    // reusing the copy read for the dialog.
                                    YtAccountInfo accountInfo =
                                            YtAccountStore.loadAccountInfoOrDefault(context);

                                    accountInfo.getRegion().setSelected(item);
                                    // Tracked before the sync, so the change is recorded even if
                                    // syncing then fails.
                                    EventTracker.trackRegionChanged(item.getKey());

                                    PreferenceSyncer syncer = new PreferenceSyncer();
                                    String result = syncer.syncPreferences(context,
                                            accountInfo, 2);

                                    return result;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return context.getString(R.string.error);

                            }

                            @Override
                            public void onResult(String result) {
                                if (!AppUtils.StringUtils.isBlankOrInvalid(result)) {
                                    CustomToast.makeText(context, result).show();
                                } else {
                                    VideoderUtils.resetHomeCache();
                                    listener.restartActivity(preference.getType());
                                }
                            }

                            @Override
                            public void runOnUiThread(Runnable runnable) {
                                listener.runOnUiThread(runnable);
                            }
                        });

            }
        }).setTitle(context.getString(R.string.select_region));

        new ChoiceDialog<>().show(config);

    }

    /**
     * Flips restricted mode on the stored account info, using the inverse of isDividerVisible().
     * There is no dialog; the change is synced in the background with mode 3. When the work is
     * done the row is refreshed first. A blank or invalid result then resets the home cache and
     * clears the browser session if signed in, while any other text is toasted.
     */
    private void toggleYoutubeOption(final Preference preference, final Context context) {

        BackgroundLoader<String> loader = new BackgroundLoader<>();
        loader.load(context, context.getString(R.string.please_wait),
                new BackgroundLoader.Task<String>() {
                    @Override
                    public String doInBackground() {

                        try {
                            YtAccountInfo accountInfo =
                                    YtAccountStore.loadAccountInfoOrDefault(context);

                            accountInfo.setRestrictedModeEnabled(!preference.isDividerVisible());

                            EventTracker.trackRestrictedMode(!preference.isDividerVisible());

                            PreferenceSyncer syncer = new PreferenceSyncer();
                            String result = syncer.syncPreferences(context,
                                    accountInfo, 3);

                            return result;
                        } catch (Exception e) {
                            // Errors become the error string, so the row is still refreshed and
                            // the message is shown.
                            e.printStackTrace();
                        }

                        return context.getString(R.string.error);

                    }

                    @Override
                    public void onResult(String result) {
                        listener.notifyItemChanged(preference.getType());
                        if (!AppUtils.StringUtils.isBlankOrInvalid(result)) {
                            CustomToast.makeText(context, result).show();
                        } else {

                            VideoderUtils.resetHomeCache();
                            VideoderUtils.clearBrowserSessionIfSignedIn(context);
                        }

                    }

                    @Override
                    public void runOnUiThread(Runnable runnable) {
                        listener.runOnUiThread(runnable);
                    }
                });

    }

    /**
     * Seek-bar picker that starts at the stored count, is bounded by
     * getMaxAllowedSimultaneousDownloadTasks, and shows 2 as the recommended value.
     */
    private void showMaxTasksDialog(final Preference preference, final Context context) {

        SeekBarDialog.Config config =
                new SeekBarDialog.Config
                        .Builder(new SeekBarDialog.Listener() {
                    @Override
                    public void onSelected(int value) {
                        AppPreferences.setMaxSimultaneousDownloads(value);
                        // Called after the new count is stored, so TaskManager reloads its limits
                        // with the new value.
                        TaskManager.getInstance().reloadLimits();
                        listener.notifyItemChanged(preference.getType());
                    }

                    @Override
                    public String format(int value) {
                        // Values of 1 or less use the singular string, so 0 also reads as
                        // singular. A value of 3 gives the plural form.
                        if (value <= 1) {
                            return context.getString(R.string.task_single, value);
                        }
                        return context.getString(R.string.task_plural, value);
                    }
                },
                        context,
                        AppPreferences.getMaxSimultaneousDownloads(),
                        AppPreferences.getMaxAllowedSimultaneousDownloadTasks()).setTitle(context
                        .getString(R.string.max_download_tasks))
                        .setRecommendedText("( " + context.getString(R
                                .string.n_recommended, String.valueOf(2)) + " )")
                        .setPositiveText(context.getString(R.string.ok))
                        .setNegativeText(context.getString(R.string.cancel))
                        .build();

        new SeekBarDialog().show(config);

    }

    /**
     * Same seek-bar pattern for the number of chunks per download, bounded by
     * getMaxAllowedChunksCount and recommending 4. Unlike the tasks dialog, nothing is reloaded
     * after the value is stored.
     */
    private void showThreadsDialog(final Preference preference, final Context context) {

        SeekBarDialog.Config config =
                new SeekBarDialog.Config
                        .Builder(new SeekBarDialog.Listener() {
                    @Override
                    public void onSelected(int value) {
                        AppPreferences.setDefaultChunksCount(value);
                        listener.notifyItemChanged(preference.getType());
                    }

                    @Override
                    public String format(int value) {
                        // Same singular rule as the tasks dialog: 1 or less picks the singular
                        // string.
                        if (value <= 1) {
                            return context.getString(R.string.threads_per_download_singular, value);
                        }
                        return context.getString(R.string.threads_per_download_plural, value);
                    }
                },
                        context,
                        AppPreferences.getDefaultChunksCount(),
                        AppPreferences.getMaxAllowedChunksCount())
                        .setTitle(context.getString(R.string.number_of_threads_for_accelerating_downloads))
                        .setRecommendedText("( " + context.getString(R.string.n_recommended,
                                String.valueOf(4)) + " )")
                        .setPositiveText(context.getString(R.string.ok))
                        .setNegativeText(context.getString(R.string.cancel))
                        .build();

        new SeekBarDialog().show(config);

    }

    /**
     * Inverts and stores the fast-conversion flag, tracks the same value and refreshes the row.
     */
    private void toggleVideoPreview(Preference preference, Context context) {
        AppPreferences.setFastConversionEnabled(!preference.isDividerVisible());
        EventTracker.trackFastConversion(!preference.isDividerVisible());
        listener.notifyItemChanged(preference.getType());
    }

    /**
     * Inverts the auto-play-next flag. Unlike the other toggles, it records no tracking event.
     */
    private void toggleOptionR(Preference preference, Context context) {
        AppPreferences.setAutoPlayNextVideo(!preference.isDividerVisible());
        listener.notifyItemChanged(preference.getType());
    }

    /**
     * Three-way choice (off, only over Wi-Fi, on), shown in lower case. The chosen position is
     * stored directly as the auto-play preview setting, and the stored int doubles as the
     * preselected position.
     */
    private void showWifiDownloadDialog(final Preference preference, final Context context) {
        int state = AppPreferences.getAutoPlayPreviewGif();

        List<String> durations = new ArrayList<>();
        durations.add(context.getString(R.string.off).toLowerCase());
        durations.add(context.getString(R.string.only_over_wifi).toLowerCase());
        durations.add(context.getString(R.string.on).toLowerCase());

        // Indexed by the chosen position, so it needs one entry per option.
        final String[] analyticsValues = new String[]{"", "", ""};

        DialogConfig config = new DialogConfig<>();

        new DialogConfigBuilder<>(config, context, durations
                , state, new SingleSelectListener<String>() {
            @Override
            public String labelOf(String item) {
                return item;
            }

            @Override
            public void onItemSelected(String item, int position) {
                AppPreferences.setAutoPlayPreviewGif(position);
                EventTracker.trackAutoPlayPreviewGif(analyticsValues[position]);
                listener.notifyItemChanged(preference.getType());
            }
        })
                .setPositiveText(context.getString(R.string.ok))
                .setNegativeText(context.getString(R.string.cancel))
                .setTitle(context.getString(R.string.auto_play_video_preview_gif));

        new ChoiceDialog<>().show(config);
    }

    /**
     * Inverts and stores the auto-start preview flag, tracks the same value and refreshes the row.
     */
    private void toggleOptionT(Preference preference, Context context) {
        AppPreferences.setAutoStartPreview(!preference.isDividerVisible());
        EventTracker.trackAutoStartPreview(!preference.isDividerVisible());
        listener.notifyItemChanged(preference.getType());
    }

    /**
     * Inverts and stores the push-notification flag, tracks it and refreshes the row.
     */
    private void toggleOptionU(Preference preference, Context context) {
        AppPreferences.setReceivePushNotifications(!preference.isDividerVisible());
        EventTracker.trackReceivePushNotification(!preference.isDividerVisible());
        listener.notifyItemChanged(preference.getType());
    }

    /**
     * Turning the flag on takes effect at once, while turning it off first needs confirmation of a
     * warning. The branch depends on isDividerVisible(): false means the flag is being switched
     * on.
     */
    private void toggleSmartCopy(final Preference preference, final Context context) {

        if (!preference.isDividerVisible()) {
            AppPreferences.setSmartCopyEnabled(true);
            EventTracker.trackCopyLinkDetection(true);
            listener.notifyItemChanged(preference.getType());
        } else {
            new ConfirmDialog().show(context, context.getString(R.string.are_you_sure),
                    context.getString(R.string.smart_copy_switch_off_warning),
                    context.getString(R.string.ok), context.getString(R.string.cancel), new
                            ConfirmDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    AppPreferences.setSmartCopyEnabled(false);
                                    EventTracker.trackCopyLinkDetection(false);
                                    listener.notifyItemChanged(preference.getType());
                                }

                                @Override
                                public void onCancel() {
                                    // Cancel leaves the flag on but still refreshes the row.
                                    listener.notifyItemChanged(preference.getType());
                                }
                            });
        }

    }



    /**
     * Inverts and stores the beta-update flag, tracks it and refreshes the row.
     */
    private void toggleOptionW(Preference preference, Context context) {
        AppPreferences.setReceiveBetaUpdates(!preference.isDividerVisible());
        EventTracker.trackReceiveBetaUpdate(!preference.isDividerVisible());
        listener.notifyItemChanged(preference.getType());
    }


    /**
     * Toggles dark mode in ThemeStore, refreshes the cached theme resources and tracks the state
     * read back after the toggle. The activity is restarted instead of refreshing the row, as with
     * the other theme changes here.
     */
    private void applyDarkTheme(Preference preference, Context context) {

        ThemeStore.toggleDark(context);
        VideoderUtils.refreshThemeResources();
        EventTracker.trackNightMode(ThemeStore.isDark(context));
        listener.restartActivity(preference.getType());
    }

    /**
     * Refuses with a toast while TaskManager reports any task in state 3. Otherwise it asks for
     * confirmation and then deletes the directory returned by FfmpegHelper.getFfmpegDir. Cancel
     * does nothing, and no row is refreshed in either case.
     */
    public void confirmUninstallFfmpeg(final Preference preference, final Context context) {

        int ffmpegOngoingTasks = TaskManager.getInstance().getStateCount(3);

        if (ffmpegOngoingTasks > 0) {
            CustomToast.makeText(context, R.string.cannot_uninstall_while_conversion,
                    1).show();
            return;
        }

        new ConfirmDialog().show(context, context.getString(R.string.are_you_sure),
                null,
                context.getString(R.string.uninstall), context.getString(R.string.cancel), new
                        ConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                try {
                                    FfmpegHelper.getFfmpegDir(context).deleteRecursively();

                                    CustomToast.makeText(context, R.string.done).show();
                                } catch (Exception e) {
                                    // A failed delete is printed, sent to Crashlytics and shown as
                                    // an error toast; nothing is rethrown.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    CustomToast.makeText(context, R.string.error).show();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
    }

    /**
     * Blocked while any task is in state 4. After confirmation, preferences are reset and theme
     * settings reapplied on the calling thread, and then refreshExtractorConfig runs in the
     * background. When that work ends, preferences are reset again and the activity restarts; the
     * returned string is not used.
     */
    public void confirmResetApp(final Preference preference, final Context context) {

        if (TaskManager.getInstance().getStateCount(4) > 0) {
            CustomToast.makeText(context, R.string
                    .cannot_reset_app_while_tasks_are_running, 1).show();
            return;
        }

        new ConfirmDialog().show(context, context.getString(R.string.are_you_sure),
                null,
                context.getString(R.string.reset), context.getString(R.string.cancel), new
                        ConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                AppPreferences.resetPreferences();
                                VideoderUtils.applyThemeSettings(context.getApplicationContext(), true);
                                BackgroundLoader<String> loader = new BackgroundLoader<>();
                                loader.load(context, context.getString(R.string.please_wait),
                                        new BackgroundLoader.Task<String>() {
                                            @Override
                                            public String doInBackground() {
                                                return refreshExtractorConfig(context);
                                            }

                                            @Override
                                            public void onResult(String result) {
                                                AppPreferences.resetPreferences();
                                                listener.restartActivity(preference.getType());
                                            }

                                            @Override
                                            public void runOnUiThread(Runnable runnable) {
                                                listener.runOnUiThread(runnable);
                                            }
                                        });

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
    }

    /**
     * Multi-choice wipe over seven items, with positions 0 to 4 and 6 ticked by default, so
     * downloaded files (5) start unticked. All chosen steps run inside one BackgroundLoader task,
     * each step guarded by a check for its position. Like confirmResetApp, it is blocked while any
     * task is in state 4.
     */
    private void confirmResetData(final Preference preference, final Context context) {

        if (TaskManager.getInstance().getStateCount(4) > 0) {
            CustomToast.makeText(context, R.string
                    .cannot_reset_app_while_tasks_are_running, 1).show();
            return;
        }

        String[] options = VideoderUtils.getStringsById
                (context,
                        new int[]{R.string.settings, R.string.cache, R.string.audio_plugin, R.string.search_history,
                                R.string.download_list, R.string.downloaded_files, R.string.saved_sites});

        DialogConfig config = new DialogConfig<>();

        // Positions here must match the order of the options array above.
        List<Integer> preSelected = Arrays.asList(0, 1, 2, 3, 4, 6);

        // Alias of context used for the loader call; both names refer to the same object.
        final Context _context = context;

        new DialogConfigBuilder<>(config, context, Arrays.asList(options)
                , preSelected, new MultiSelectListener<String>() {
            @Override
            public String labelOf(String item) {
                return item;
            }

            @Override
            public void onSelected(final Integer[] selected) {

                BackgroundLoader<String> loader = new BackgroundLoader<>();
                loader.load(_context, _context.getString(R.string.please_wait),
                        new BackgroundLoader.Task<String>() {
                            @Override
                            public String doInBackground() {

                                try {

                                    // Position 0 resets settings as confirmResetApp does. Here
                                    // every step, including the extractor refresh, runs on the
                                    // background thread, and the refresh result is ignored.
                                    if (VideoderUtils.containsIntegerValue(selected, 0)) {
                                        AppPreferences.resetPreferences();
                                        VideoderUtils.applyThemeSettings(context.getApplicationContext(), true);
                                        refreshExtractorConfig(context);
                                    }

                                    // Position 1 clears CacheHelper data and then deletes the app
                                    // cache directory.
                                    if (VideoderUtils.containsIntegerValue(selected, 1)) {
                                        CacheHelper.clearAll(false);
                                        new LocalFile(context.getCacheDir())
                                                .deleteRecursively();
                                    }


                                    // Position 2 deletes the same directory that
                                    // confirmUninstallFfmpeg removes.
                                    if (VideoderUtils.containsIntegerValue(selected, 2)) {
                                        FfmpegHelper
                                                .getFfmpegDir(context)
                                                .deleteRecursively();

                                    }

                                    if (VideoderUtils.containsIntegerValue(selected, 3)) {
                                        new KeywordHistoryDao().clearAll();
                                    }

                                    // Position 5 deletes each task's files while the tasks are
                                    // still loaded. It then removes the task records and download
                                    // entries, and finally deletes AppPreferences.cacheDirectory.
                                    if (VideoderUtils.containsIntegerValue(selected, 5)) {
                                        List<VideoderTask> tasks =
                                                new TaskLoader().loadTasks(true);
                                        for (VideoderTask task : tasks) {
                                            DownloadItemActions.deleteFiles(task, context);
                                        }
                                        deleteTasks(tasks);
                                        removeTasksFromDatabase(tasks);
                                        deleteCacheDirectory();
                                    }


                                    // Runs when position 4 or position 5 is chosen, so choosing
                                    // downloaded files also clears the download list. Tasks are
                                    // loaded again here, after any position 5 deletions.
                                    if (VideoderUtils.containsIntegerValue(selected, 4)
                                            || VideoderUtils.containsIntegerValue(selected, 5)) {

                                        List<VideoderTask> tasks = new TaskLoader().loadTasks(true);
                                        removeTasksFromDatabase(tasks);

                                        // The three database helpers are reset both before and
                                        // after the two database files are deleted by name, so
                                        // they are set up again once the files are gone. Only the
                                        // task and fast-downloader database files are deleted
                                        // here.
                                        VideoderTaskDatabaseHelper.reset(context.getApplicationContext());
                                        FastDownloaderDatabaseHelper.reinit(context.getApplicationContext());
                                        DownloadDatabaseHelper.reset(context.getApplicationContext());

                                        context.deleteDatabase("videoder_task.db");
                                        context.deleteDatabase(FastDownloaderDatabaseHelper.DB_NAME);

                                        VideoderTaskDatabaseHelper.reset(context.getApplicationContext());
                                        FastDownloaderDatabaseHelper.reinit(context.getApplicationContext());
                                        DownloadDatabaseHelper.reset(context.getApplicationContext());
                                    }

                                    // Position 6 clears the saved sites.
                                    if (VideoderUtils.containsIntegerValue(selected, 6)) {
                                        SavedSites.getInstance().clearSaved();
                                    }


                                } catch (Exception e) {
                                    // Any exception stops the remaining steps and returns the
                                    // error string. The nested try guards getString itself; if
                                    // that also throws, the method falls through to return null.
                                    e.printStackTrace();
                                    try {
                                        return context.getString(R.string.error);
                                    } catch (Exception e1) {

                                    }
                                }

                                // null is returned when every chosen step finished without
                                // throwing.
                                return null;

                            }

                            @Override
                            public void onResult(String result) {
                                // Error text is toasted and the activity stays as it is; otherwise
                                // the activity restarts.
                                if (!AppUtils.StringUtils.isBlankOrInvalid(result)) {
                                    CustomToast.makeText(context, result).show();
                                } else {
                                    listener.restartActivity(preference.getType());
                                }
                            }

                            @Override
                            public void runOnUiThread(Runnable runnable) {
                                listener.runOnUiThread(runnable);
                            }
                        });
            }
        }).setTitle(context.getString(R.string.reset_app))
                .setPositiveText(context.getString(R.string.reset))
                .setNegativeText(context.getString(R.string.cancel));

        new ChoiceDialog<>().show(config);
    }

    /**
     * Opens a preset-only colour chooser, with no custom input and no alpha, titled
     * primary_color_title and preselecting the current primary colour. context must be an
     * AppCompatActivity. The title id is what onColorSelected later switches on.
     */
    private void showPrimaryColorChooser(Preference preference, final Context context) {

        new ColorChooserDialog.ColorChooserBuilder(((AppCompatActivity) context), R.string
                .primary_color_title)
                .preselect(ThemeStore.primaryColor(context))
                .allowUserColorInput(false)
                .allowUserColorInputAlpha(false)
                .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                .callback(colorSelectionCallback(context))
                .show((AppCompatActivity) context);
    }

    /**
     * Same as the primary chooser, but titled accent_color_title and preselecting the current
     * accent colour.
     */
    private void showAccentColorChooser(Preference preference, final Context context) {

        new ColorChooserDialog.ColorChooserBuilder(((AppCompatActivity) context), R.string
                .accent_color_title)
                .preselect(ThemeStore.accentColor(context))
                .allowUserColorInput(false)
                .allowUserColorInputAlpha(false)
                .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                .callback(colorSelectionCallback(context))
                .show((AppCompatActivity) context);

    }

    /** The primary and accent choosers hand the picked colour to onColorSelected. */
    private ColorChooserDialog.ColorChooserCallback colorSelectionCallback(final Context context) {
        // Each chooser gets its own callback instance. The callback forwards the dialog's title id
        // and the picked colour to onColorSelected.
        return new ColorChooserDialog.ColorChooserCallback() {
            @Override
            public void onColorSelection(@NonNull ColorChooserDialog dialog, int color) {
                onColorSelected(context, dialog.getTitle(), color);
            }
        };
    }

    /**
     * Chooses which theme colour to change by the title resource id: primary writes primaryColor,
     * accent writes accentColor, and any other id does nothing. After the commit, cached theme
     * resources are refreshed, the change is tracked, and the activity restarts with reason 28 or
     * 29. These are the same values as the click types that open the two choosers.
     */
    public void onColorSelected(Context context, int title, int selectedColor) {

        switch (title) {

            case R.string.primary_color_title: {
                ThemeStore.editTheme(context).primaryColor(selectedColor)
                        .commit();
                VideoderUtils.refreshThemeResources();
                EventTracker.trackThemeChanged(context);
                listener.restartActivity(28);

            }
            break;
            case R.string.accent_color_title: {

                ThemeStore.editTheme(context).accentColor(selectedColor)
                        .commit();
                VideoderUtils.refreshThemeResources();
                EventTracker.trackThemeChanged(context);
                listener.restartActivity(29);

            }
            break;
        }
    }

    /**
     * Applies a preset theme in one edit: the item's background colour becomes primary and its
     * border colour becomes accent. The row for type 27 is refreshed without animation, and then
     * the activity restarts with reason 27.
     */
    public void applyThemeColors(Context context, ThemeItem themeItem) {

        ThemeStore.editTheme(context).primaryColor(themeItem.getBackgroundColor())
                .accentColor(themeItem.getBorderColor())
                .commit();
        VideoderUtils.refreshThemeResources();
        EventTracker.trackThemeChanged(context);

        listener.notifyItemChangedAnimated(27, false);
        listener.restartActivity(27);
    }

    /**
     * Rebuilds the stored account's language and region from the initial codes in YtAccountStore,
     * turns restricted mode off, and syncs with mode 1. It returns the sync result, or null if
     * anything throws. The account info is saved back only when the result is not blank or
     * invalid, while the home cache is reset whenever the sync returns.
     */
    public static String refreshExtractorConfig(Context context) {
        String result = null;

        try {

            YtAccountInfo accountInfo = YtAccountStore.loadAccountInfoOrDefault(context);
            // Runs only when a language selection exists. The selected key is set to the initial
            // code, and its display value is looked up by key in the language list.
            if (accountInfo.getLanguageInfo() != null &&
                    accountInfo.getLanguageInfo().getSelected() != null) {
                String languageCode = YtAccountStore.getInitialLanguageCode(context);
                if (languageCode.equals("")) {
                    languageCode = "";
                }

                accountInfo.getLanguageInfo().getSelected().setKey(languageCode);


                String languageValue = null;

                if (accountInfo.getLanguageInfo().getLanguages() != null) {

                    for (StringKeyValue kv : accountInfo.getLanguageInfo().getLanguages()) {
                        if (kv.getKey().equals(languageCode)) {
                            languageValue = kv.getValue();
                            break;
                        }
                    }
                }


                // The looked-up name, if any, is set first. The value from getSelectedLanguageName
                // is set right after it, so that value is the one that remains.
                if (!AppUtils.StringUtils.isBlankOrInvalid(languageValue)) {
                    accountInfo.getLanguageInfo().getSelected().setValue(languageValue);
                }

                accountInfo.getLanguageInfo().getSelected().setValue(LanguageSettings.getSelectedLanguageName(context));
            }

            // Region changes only when a selection exists and the initial region code is not
            // blank; otherwise the stored region stays as it was. A code with no match in the
            // options takes the new key but keeps the old display value.
            if (accountInfo.getRegion() != null && accountInfo.getRegion().getSelected() != null) {

                String regionCode = YtAccountStore.getInitialRegionCode(context);

                if (!AppUtils.StringUtils.isBlankOrInvalid(regionCode)) {
                    accountInfo.getRegion().getSelected().setKey(regionCode);

                    String regionValue = null;

                    if (accountInfo.getRegion().getOptions() != null) {
                        for (StringKeyValue kv : accountInfo.getRegion().getOptions()) {
                            if (kv.getKey().equals(regionCode)) {
                                regionValue = kv.getValue();
                                break;
                            }
                        }
                    }


                    if (!AppUtils.StringUtils.isBlankOrInvalid(regionValue)) {
                        accountInfo.getRegion().getSelected().setValue(regionValue);
                    }
                }
            }

            accountInfo.setRestrictedModeEnabled(false);

            PreferenceSyncer syncer = new PreferenceSyncer();

            // Mode 1 is the same sync mode the language dialog uses.
            result = syncer.syncPreferences(context, accountInfo, 1);

            if (!AppUtils.StringUtils.isBlankOrInvalid(result)) {
                YtAccountStore.saveAccountInfo(accountInfo, context);
            }
            VideoderUtils.resetHomeCache();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Deletes each task through one shared TaskLoader. A null or empty list returns at once.
     */
    public static void deleteTasks(List<VideoderTask> tasks) {

        if (tasks == null || tasks.size() == 0) {
            return;
        }

        TaskLoader loader = new TaskLoader();
        for (VideoderTask task : tasks) {
            loader.deleteTask(task);
        }
    }

    /**
     * For each task, removes the downloaded files, the download entries, the HLS download entries
     * and the HLS files, in that order, through chained calls on one DownloadTaskUtils. A null or
     * empty list returns at once.
     */
    public static void removeTasksFromDatabase(List<VideoderTask> tasks) {
        if (tasks == null || tasks.size() == 0) {
            return;
        }

        DownloadTaskUtils taskUtils = new DownloadTaskUtils();
        for (VideoderTask task : tasks) {

            taskUtils.deleteDownloadedFiles(task)
                    .removeDownloads(task)
                    .removeHlsDownloads(task)
                    .deleteHlsFiles(task);


        }
    }

    /**
     * Errors are printed and sent to Crashlytics but not rethrown, so callers such as the position
     * 5 reset step carry on with their remaining work.
     */
    public static void deleteCacheDirectory() {
        try {
            new LocalFile(AppPreferences.cacheDirectory)
                    .deleteRecursively();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Callbacks the owning screen implements. Handlers pass the preference type as itemType and as
     * the restart reason, except applyThemeColors and onColorSelected, which pass the fixed values
     * 27, 28 or 29. runOnUiThread is how BackgroundLoader tasks reach the UI thread.
     */
    public interface PreferenceActions {

        /**
         * Used only for click types 2 to 6 and 33, which have no handler in this class.
         */
        void notifyPreferenceChanged(Preference preference);

        void notifyItemChanged(int itemType);

        void notifyItemChangedAnimated(int itemType, boolean animated);

        void restartActivity(int reason);

        void runOnUiThread(Runnable runnable);
    }
}
