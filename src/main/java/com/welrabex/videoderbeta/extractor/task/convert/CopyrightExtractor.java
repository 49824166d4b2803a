/*
 * Asks the plugin for the download configuration of one extractor. An ItemConfig is packed into
 * the JSON argument ieCopyrightProtectionArgument, and ExtractTask runs synchronously in mode 1
 * without the refresh step. The reply is unwrapped as a DownloadResult; an exception or an
 * unsuccessful result falls back to VideoderUtils.createExtractorOptions.
 */
package com.welrabex.videoderbeta.extractor.task.convert;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.extractor.task.ExtractTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import android_file.io.LocalFile;

import minelio.norderia.com.internal.api.download.config.DownloadConfig;
import minelio.norderia.com.internal.api.download.config.DownloadResult;
import minelio.norderia.com.internal.api.download.config.ItemConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyrightExtractor {

    public DownloadConfig fetchCopyrightKey(Context context, String extractorId, @Nullable String outputLocation) {
        try {
            JSONObject configArgument = new JSONObject();
            // When outputLocation is null, the path of a file named dymmy.txt in the external
            // storage root is sent instead, so ItemConfig always gets a path.
            new ItemConfig(extractorId, outputLocation == null ? new LocalFile(Environment.getExternalStorageDirectory(), "dymmy.txt").getPath() : outputLocation).toJson(configArgument);

            JSONObject args = null;
            try {
                args = new JSONObject();
                args.put("ieCopyrightProtectionArgument", configArgument);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ExtractTask.Params params = new ExtractTask.Params(1, args, false);

            ExtractTask fetchCopyrightKeyTask = new ExtractTask(context, params);
            Object object = fetchCopyrightKeyTask.executeSync();
            // The task returns null when the plugin call fails; exceptions from building or
            // reading the result are caught below and lead to the fallback.
            DownloadResult result = new DownloadResult((JSONObject) object);
            if (result.isSuccess()) {
                return result.getResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Reached after an exception or an unsuccessful result; it receives the caller's original
        // outputLocation, which may still be null.
        return VideoderUtils.createExtractorOptions(outputLocation);
    }

}
