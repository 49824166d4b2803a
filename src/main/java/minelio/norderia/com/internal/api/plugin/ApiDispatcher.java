/*
 * Routes a JSON request to one of three synchronous tasks by operation code and returns the task's
 * result serialised into a fresh JSONObject. handleRequest picks the handler, and each handler
 * reads its own argument object from the request and builds a config from it. It then runs the
 * task with executeSync and writes the typed result into resultData. When the argument is absent
 * or its config constructor throws, the handler writes an error result with code 1 instead of
 * running anything.
 */
package minelio.norderia.com.internal.api.plugin;

import android.content.Context;

import minelio.norderia.com.internal.api.download.DownloadTask;
import minelio.norderia.com.internal.api.download.config.DownloadErrorInfo;
import minelio.norderia.com.internal.api.download.config.DownloadResult;
import minelio.norderia.com.internal.api.download.config.ItemConfig;
import minelio.norderia.com.internal.api.subtitle.export.SubtitleExportTask;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportErrorInfo;
import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.api.subtitle.export.model.SubtitleExportConfig;
import minelio.norderia.com.internal.api.suggest.SuggestionTask;
import minelio.norderia.com.internal.api.suggest.model.SuggestionError;
import minelio.norderia.com.internal.api.suggest.model.SuggestionQuery;
import minelio.norderia.com.internal.api.suggest.model.SuggestionResult;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiDispatcher {
    /**
     * op 0 is subtitle export, 1 is download and 2 is suggestion. Any other code, or any exception
     * escaping a handler, returns null after printing the stack trace.
     */
    public static JSONObject handleRequest(Context context, int op, JSONObject data){
        try {
            JSONObject resultData = new JSONObject();
            if (op == 0) {
                return handleExportRequest(context, data, resultData);
            } else if (op == 1) {
                return handleDownloadRequest(context, data, resultData);
            } else if (op == 2) {
                return handleSuggestionRequest(context, data, resultData);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    private static JSONObject handleDownloadRequest(Context context, JSONObject data, JSONObject resultData) throws JSONException {
        ItemConfig config = null;

        try {
            // Parsing errors are caught here so they become the code 1 error result below rather
            // than a null from handleRequest.
            JSONObject exportActionArgument = data.optJSONObject("ieCopyrightProtectionArgument");
            if (exportActionArgument != null) {
                config = new ItemConfig(exportActionArgument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (config != null) {

            ThreadedTask resultTask = new DownloadTask(context, config);
            // The result of executeSync is cast to DownloadResult. A different type would throw
            // ClassCastException, and handleRequest would then return null.
            DownloadResult result = (DownloadResult) resultTask.executeSync();
            result.toJson(resultData);
            return resultData;
        } else {
            // Error code 1 marks a request with no usable argument, whether it was absent or
            // failed to parse.
            new DownloadResult(new DownloadErrorInfo(1)).toJson(resultData);
        }
        return resultData;
    }

    private static JSONObject handleSuggestionRequest(Context context, JSONObject data, JSONObject resultData) throws JSONException {
        SuggestionQuery config = null;

        try {
            JSONObject exportActionArgument = data.optJSONObject("searchSuggestionArgument");
            if (exportActionArgument != null) {
                config = new SuggestionQuery(exportActionArgument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (config != null) {

            ThreadedTask resultTask = new SuggestionTask(context, config);
            // Same flow as the download handler, reading searchSuggestionArgument and expecting a
            // SuggestionResult.
            SuggestionResult result = (SuggestionResult) resultTask.executeSync();
            result.toJson(resultData);
            return resultData;
        } else {
            new SuggestionResult(new SuggestionError(1)).toJson(resultData);
        }
        return resultData;
    }

    private static JSONObject handleExportRequest(Context context, JSONObject data, JSONObject resultData) throws JSONException {
        SubtitleExportConfig config = null;

        try {
            // Same flow again; the later cast to ExportResult must match what SubtitleExportTask
            // returns.
            JSONObject exportActionArgument = data.optJSONObject("convertToSrtArgument");
            if (exportActionArgument != null) {
                config = new SubtitleExportConfig(exportActionArgument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (config != null) {

            ThreadedTask resultTask = new SubtitleExportTask(context, config);
            ExportResult result = (ExportResult) resultTask.executeSync();
            result.toJson(resultData);
            return resultData;
        } else {
            new ExportResult(new ExportErrorInfo(1)).toJson(resultData);
        }
        return resultData;
    }
}
