/*
 * Sends the account's stored preferences to the remote API in one blocking call and turns the
 * outcome into a message for the user, or null on success. The preference argument only picks
 * which set of error texts applies.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory;

import android.content.Context;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.impl.status.StatusResult;

import org.json.JSONObject;

public class PreferenceSyncer {

    public String syncPreferences(Context context, YtAccountInfo accountInfo, int preference) {
        JSONObject rawPrefs = new JSONObject();
        JSONObject yTPrefs = new JSONObject();
        try {
            // A serialization failure is only logged, and the request is still sent with whatever
            // was written.
            accountInfo.toJson(rawPrefs);
            yTPrefs.put("ytPrefs", rawPrefs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        YtApiExtractor extractor = new YtApiExtractor(context, new YtApiExtractor.RunParams(1, yTPrefs));
        JSONObject result = (JSONObject) extractor.executeSync();
        // No response is reported with error code 2.
        if (result == null)
            return getErrorMessage(context, 2, preference);
        StatusResult r = StatusResult.parse(result);
        if (r.isSuccess())
            return null;
        return getErrorMessage(context, r.getError(), preference);
    }

    private String getErrorMessage(Context context, int code, int preference) {
        // Preference 1 distinguishes code 1 (no internet) from code 2 (other failure). Preferences
        // 2 and 3 share the no-internet/generic pair. Any other preference value gives null even
        // on failure.
        switch (preference) {
            // language update
            case 1: {
                if (code == 1)
                    return context.getString(R.string.no_internet_lang_update_error_message);
                else if (code == 2)
                    return context.getString(R.string.other_lang_update_error_message);
                else
                    return context.getString(R.string.error);
            }
            case 2:
            case 3: {
                return context.getString((code == 1 ? R.string.no_internet_connection : R.string.error));
            }
        }

        return null;
    }
}
