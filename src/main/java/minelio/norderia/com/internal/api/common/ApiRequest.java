/*
 * Runs the inherited background task, then post-processes its ExtractionResponse before returning
 * it. runInBackground hands off to processResult. processResult calls the superclass
 * runInBackground for the raw result. On success it stamps the referrer onto each filter. On
 * selected failures it replaces the error based on connectivity and on the login state the
 * subclass supplies through loadLoginInfo.
 */
package minelio.norderia.com.internal.api.common;

import android.content.Context;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.ResultTask;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.LoginInfo;
import minelio.norderia.com.internal.model.MediaLinks;
import minelio.norderia.com.internal.model.PlaybackError;

import java.util.List;

public abstract class ApiRequest extends ResultTask {
    protected String referrer;
    protected List<MediaLinks> filters;
    protected boolean useCache = true;

    public ApiRequest(Context context, String url, String referrer, List<MediaLinks> filters) {
        super(context, url);
        this.referrer = referrer;
        this.filters = filters;
    }

    protected ExtractionResponse processResult() {
        ExtractionResponse extractionResponse = (ExtractionResponse) super.runInBackground();
        // filters may be null, as SimpleApiRequest passes, and then no stamping happens.
        if(extractionResponse.isSuccess() && filters != null){
            for (MediaLinks links : filters) links.setPrimaryUrl(referrer);
        }
        if (!extractionResponse.isSuccess() && extractionResponse.getError() != null) {
            PlaybackError playbackError = extractionResponse.getError();
            // Only these seven codes are remapped, and any other error passes through unchanged.
            // Example: code 5 with the network up becomes code 8 if the LoginInfo is logged in, or
            // 14 if it is not. With no network it becomes 1.
            if ((playbackError.getErrorCode() == 3)
                    || (playbackError.getErrorCode() == 5)
                    || (playbackError.getErrorCode() == 8)
                    || (playbackError.getErrorCode() == 9)
                    || (playbackError.getErrorCode() == 10)
                    || (playbackError.getErrorCode() == 14)
                    || (playbackError.getErrorCode() == 15)) {
                if (AppUtils.NetworkUtils.isNetworkAvailable(context)) {
                    LoginInfo loginInfo = loadLoginInfo();
                    // A null LoginInfo leaves the original error untouched.
                    if (loginInfo != null) {
                        if (loginInfo.isLoggedIn()) {
                            extractionResponse = new ExtractionResponse(new PlaybackError(8));
                        } else {
                            extractionResponse = new ExtractionResponse(new PlaybackError(14));
                        }
                    }
                } else {
                    extractionResponse = new ExtractionResponse(new PlaybackError(1));
                }
            }
        }

        return extractionResponse;
    }

    protected abstract LoginInfo loadLoginInfo();

    @Override
    protected Object runInBackground() {
        return processResult();
    }
}
