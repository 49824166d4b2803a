/*
 * Calls the static runYTApi(Context, int, JSONObject) on the resolved extractor class by
 * reflection, using the mode and params held in RunParams. Before the call it may start a plugin
 * fetch. For modes 0 and 3 it loads the stored account info before and after the call and starts
 * an AccountSyncTask if the user changed. A NoSuchMethodException deletes the cached library file
 * and clears the cached config, and any failure returns null.
 */
package com.welrabex.videoderbeta.extractor;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.appinit.config.MineLioConfig;
import com.welrabex.videoderbeta.appinit.MineLioFetcher.PluginFetchTask;
import com.welrabex.videoderbeta.pulse.AccountSyncTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class YtApiExtractor extends ExtractorLoader {

    @Nullable
    @Override
    protected Object compute() {
        return runApi();
    }

    public YtApiExtractor(Context context, RunParams params) {
        super(context, params);
    }

    @Nullable
    protected JSONObject runApi() {
        // forceRefresh is true unless the three-argument constructor sets it false. The fetch task
        // is started with execute(), and the call below does not wait for it.
        if (((RunParams) arg).forceRefresh) startInit(getContext());

        // account info is compared before and after the call for modes 0 and 3
        YtAccountInfo ytAccountInfo = null;
        // For other modes both infos stay null, so syncIfAccountChanged does nothing.
        if (((RunParams) arg).mode == 0 || ((RunParams) arg).mode == 3)
            ytAccountInfo = YtAccountStore.loadAccountInfo(getContext(), true);

        JSONObject result = null;
        try {
            Class ExtractorClass = resolveExtractorClass(getContext());
            Method m = ExtractorClass.getMethod("runYTApi", Context.class, int.class, JSONObject.class);
            // The Class object is passed as the receiver; for a static method Method.invoke
            // ignores it.
            result = (JSONObject) m.invoke(ExtractorClass, getContext(), ((RunParams) arg).mode, ((RunParams) arg).params);


            YtAccountInfo afterAccountInfo = null;
            if (((RunParams) arg).mode == 0 || ((RunParams) arg).mode == 3)
                afterAccountInfo = YtAccountStore.loadAccountInfo(getContext(), true);
            // Reached only when the call did not throw, so a failed call never starts a sync.
            syncIfAccountChanged(getContext(), ytAccountInfo, afterAccountInfo);


        } catch (Exception e) {

            // an outdated plugin library is removed so that it gets fetched again
            if (e instanceof NoSuchMethodException) {
                try {
                    LocalFile liBFile = MineLioConfig.getLibFile(getContext());
                    if (liBFile != null && liBFile.exists()) {
                        liBFile.delete();
                    }

                    // The cached config is cleared even when no library file was found.
                    MineLioConfig.saveCached(null);
                } catch (Exception ignored) {
                }
            }

            Crashlytics.logException(e);
        }

        return result == null ? null : result;
    }

    private void startInit(Context context) {
        if (context != null) {
            PluginFetchTask pluginFetchTask = new PluginFetchTask(context,
                    MineLioConfig.getCurrent());
            pluginFetchTask.execute();
        }
    }

    /**
     * Starts a sync only when both infos are present and isSameYouTubeAccount finds their users
     * differ. Exceptions here are logged so they cannot change runApi's result.
     */
    private void syncIfAccountChanged(Context context,
                                      @Nullable YtAccountInfo beforeInfo,
                                      @Nullable YtAccountInfo afterInfo) {
        try {
            if (beforeInfo != null && afterInfo != null
                    && !VideoderUtils.isSameYouTubeAccount(beforeInfo.getUser(), afterInfo.getUser())) {
                new AccountSyncTask(context).execute();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * runApi reads these package-private fields through the cast arg. params is null when the
     * single-argument constructor is used.
     */
    public static class RunParams {
        int mode;
        JSONObject params;
        boolean forceRefresh = true;

        public RunParams(int mode, JSONObject params, boolean forceRefresh) {
            this.mode = mode;
            this.params = params;
            this.forceRefresh = forceRefresh;
        }

        public RunParams(int mode) {
            this(mode, null, true);
        }

        public RunParams(int mode, JSONObject params) {
            this(mode, params, true);
        }
    }
}
