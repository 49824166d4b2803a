/*
 * Fetches a list of blocked browser URLs by reflectively calling the static
 * getBlockedBrowserUrls() on the extractor class that ExtractorLoader resolves, then turns the
 * JSON reply into a list of strings. compute() is the entry point the loader runs, and it
 * delegates to getBlockedUrls(). Any failure is logged to Crashlytics and becomes a null result
 * instead of a thrown exception.
 */
package com.welrabex.videoderbeta.extractor;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedUrlsExtractor extends ExtractorLoader {

    @Nullable
    @Override
    protected Object compute() {
        return getBlockedUrls();
    }

    public BlockedUrlsExtractor(Context context) {
        super(context, null);
    }

    @Nullable
    protected ArrayList<String> getBlockedUrls() {
        JSONObject result = null;
        try {
            Method m = resolveExtractorClass(getContext()).getMethod("getBlockedBrowserUrls");
            result = (JSONObject) m.invoke(null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Null means no usable result: the call threw, returned no JSON, had no "items" array, or
        // the array was empty. A non-empty array whose entries are all blank gives an empty list
        // instead.
        ArrayList<String> blockedUrls = null;

        if (result != null) {
            try {
                JSONArray array = result.optJSONArray("items");
                if (array != null && array.length() > 0) {
                    blockedUrls = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String url = array.optString(i);
                        // Blank entries are skipped, so the list can be shorter than the array.
                        if (!TextUtils.isEmpty(url)) {
                            blockedUrls.add(url);
                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                // A partly built list is dropped, so callers never see half the items.
                blockedUrls = null;
            }
        }

        return blockedUrls;
    }
}
