/*
 * Runs the YouTube API extractor synchronously at startup and reports success only when account
 * info is stored. Whether the extractor also checks for its own update comes from the remote
 * general config and defaults to true. Whatever the outcome, the finally block stores fallback
 * account info when none exists and starts a PulseTask unless "pulse_has_been_sent" is marked
 * done.
 */
package com.welrabex.videoderbeta.appinit;

import android.content.Context;

import com.welrabex.videoderbeta.appinit.config.AppConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.pulse.PulseTask;
import com.crashlytics.android.Crashlytics;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.status.StatusResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import org.json.JSONObject;

class YoutubeApiCheckTask extends AsyncOperation implements CriticalTask {

    @Override
    protected Object runInBackground() {
        return runYoutubeCheck();
    }

    YoutubeApiCheckTask(Context context){
        super(context, null);
    }

    protected InitResult runYoutubeCheck(){
        try {
            boolean shouldCheckForExtractorUpdate = true;
            RemoteConfig appConfig = RemoteConfig.getInstance();
            if (appConfig != null) {
                AppConfig gConfig = appConfig.getGeneralConfig();
                if (gConfig != null)
                    shouldCheckForExtractorUpdate = gConfig.isCheckForExtractorUpdatePreAppInit();
            }

            YtApiExtractor ytApiExtractor = new YtApiExtractor(getContext(), new YtApiExtractor.RunParams(0, null, shouldCheckForExtractorUpdate));
            JSONObject object = (JSONObject) ytApiExtractor.executeSync();
            // Success needs a parsable status whose isSuccess is true; a null object or a parse
            // exception leaves it false.
            boolean yt = false;
            if(object != null){
                try {
                    StatusResult result = StatusResult.parse(object);
                    yt = result != null && result.isSuccess();
                }catch (Exception e){
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // A failed run that skipped the update check is retried once with the two-argument
            // RunParams.
            if(!yt && !shouldCheckForExtractorUpdate) {
                ytApiExtractor = new YtApiExtractor(getContext(), new YtApiExtractor.RunParams(0, null));
                ytApiExtractor.executeSync();
            }

            // The success return still runs the finally block first.
            if (YtAccountStore.loadAccountInfo(context, false) != null)
                return new InitResult(this);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // make sure some account info is stored
            if (YtAccountStore.loadAccountInfo(context, false) == null)
                YtAccountStore.saveAccountInfo(YtAccountStore.loadAccountInfo(context, true), context);

            if(!AppPreferences.isTaskDone("pulse_has_been_sent"))
                new PulseTask(context).execute();
        }
        // Reached when no account info was stored or an exception occurred; the error stands even
        // if the finally block has saved account info by then.
        return new InitResult(new Error(4), this);
    }

    @Override
    public boolean isCritical() {
        return false;
    }
}
