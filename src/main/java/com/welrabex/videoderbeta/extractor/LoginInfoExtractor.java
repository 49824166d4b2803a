/*
 * Asks the resolved extractor class for login info about one media item. It builds a JSON request
 * holding the saved sites and the media's web id and page URL, calls the static
 * getLoginInfo(Context, JSONObject) by reflection, and wraps the reply in a LoginInfo. The Media
 * given to the constructor is kept in the inherited arg field, and the casts below depend on that.
 */
package com.welrabex.videoderbeta.extractor;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.model.LoginInfo;
import minelio.norderia.com.internal.model.Media;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class LoginInfoExtractor extends ExtractorLoader {

    @Nullable
    @Override
    protected Object compute() {
        return getLoginInfo();
    }

    public LoginInfoExtractor(Context context, Media media) {
        super(context, media);
    }

    @Nullable
    public LoginInfo getLoginInfo() {
        JSONObject result = null;
        try {
            Method m = resolveExtractorClass(getContext()).getMethod("getLoginInfo", Context.class, JSONObject.class);

            JSONObject inputJson = new JSONObject();
            SavedSites sites = SavedSites.getInstance();
            inputJson.put("supportedSites", sites.toJson());
            inputJson.put("mediaId", ((Media)arg).getWebId());
            inputJson.put("mediaUrl", ((Media)arg).getWebPageUrl());
            result = (JSONObject) m.invoke(null, getContext(), inputJson);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // If the call failed, result is still null here and is passed on to LoginInfo anyway; any
        // exception from that constructor is logged and null is returned.
        LoginInfo loginInfo;
        try {
            loginInfo = new LoginInfo(result);
        } catch (Exception e){
            Crashlytics.logException(e);
            loginInfo = null;
        }
        return loginInfo;
    }
}
