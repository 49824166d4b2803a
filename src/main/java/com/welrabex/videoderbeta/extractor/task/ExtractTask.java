package com.welrabex.videoderbeta.extractor.task;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.appinit.MineLioFetcher.PluginFetchTask;
import com.welrabex.videoderbeta.appinit.config.MineLioConfig;
import com.welrabex.videoderbeta.extractor.ExtractorLoader;
import com.welrabex.videoderbeta.extractor.task.convert.CopyrightExtractor;
import com.welrabex.videoderbeta.extractor.task.convert.SubtitleConverter;
import com.synovel.core.ConversionInput;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.api.download.config.DownloadConfig;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class ExtractTask extends ExtractorLoader {

    public static class Params {
        /**
         * Stays true when the two-argument constructor is used; only the three-argument
         * constructor can turn the refresh step off.
         */
        boolean showDialog = true;
        int mode;
        JSONObject args;

        public Params(int mode, JSONObject args, boolean showDialog) {
            this.mode = mode;
            this.args = args;
            this.showDialog = showDialog;
        }

        public Params(int mode, JSONObject args) {
            this(mode, args, true);
        }
    }

    public ExtractTask(Context context, Params params) {
        super(context, params);
    }

    @Override
    @Nullable
    protected JSONObject compute() {
        // The inherited arg is cast back to Params, so this task must be built with a Params
        // instance; showDialog false skips the plugin refresh entirely.
        if (((Params) arg).showDialog) {
            maybeShowDialog(getContext());
        }
        JSONObject resultObj = null;
        try {
            // the plugin's utilities entry point is called by reflection
            Class<?> clazz = resolveExtractorClass(getContext());
            Method runVideoderUtilsApi = clazz.getMethod("runVideoderUtilsApi", Context.class, int.class, JSONObject.class);
            // The target method is static, so the receiver given to invoke is ignored; a return
            // value that is not a JSONObject makes the cast throw.
            resultObj = (JSONObject) runVideoderUtilsApi.invoke(clazz, getContext(), ((Params) arg).mode, ((Params) arg).args);
        } catch (Exception e) {
            // Any failure in lookup, invocation or cast is logged and leaves resultObj null, so
            // callers get null rather than an exception.
            Crashlytics.logException(e);
        }
        if (resultObj != null) {
            return resultObj;
        }
        return null;
    }


    private void maybeShowDialog(Context context) {
        if (context != null) {
            // Fetches with the current plugin config and blocks until it finishes; only a true
            // result saves that config to the cache.
            PluginFetchTask task = new PluginFetchTask(context, MineLioConfig.getCurrent());
            Boolean result = (Boolean) task.executeSync();
            if (result) {
                MineLioConfig.saveCached(MineLioConfig.getCurrent());
            }
        }
    }

    public static class ExtractorFacade {

        public static void convertSubtitle(Context context, ConversionInput input, String destinationExtension, ConversionInput destination, boolean deleteSource, AsyncOperation.ResponseCallback<ExportResult> callback) {
            new SubtitleConverter().convert(context, input, destinationExtension, destination, deleteSource, callback);
        }

        public static DownloadConfig getCopyrightKey(Context context, String extractorId, @Nullable String downloadLocation) {
            return new CopyrightExtractor().fetchCopyrightKey(context, extractorId, downloadLocation);
        }
    }
}
