/*
 * Sends the stored Firebase token to the API's /token/update endpoint as a form POST from a
 * background operation. Nothing is sent without a network connection, and the response is parsed
 * as ApiResponse but not used.
 */
package com.welrabex.videoderbeta.firebase;

import android.content.Context;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.welrabex.videoderbeta.network.RequestHelper.RequestOptions;
import com.google.gson.reflect.TypeToken;

import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class TokenUpdateTask extends AsyncOperation {
    /**
     * Package-private; passes null as the second argument to AsyncOperation.
     */
    TokenUpdateTask(Context context) {
        super(context, null);
    }

    @Override
    protected Void runInBackground() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            FormBody.Builder formBodyBuider = new FormBody.Builder();
            String firebaseToken = AppPreferences.getFirebaseToken();
            // A null token leaves the form empty, but the request is still sent.
            if (firebaseToken != null) {
                formBodyBuider.add("firebaseToken", firebaseToken);
            }
            Request request = new Request.Builder().url(HttpUrl.parse(AppPreferences.getApiEndPoint() + "/token/update")).post(formBodyBuider.build()).build();
            // Result caching is turned off for this request.
            RequestOptions requestOptions = new RequestOptions.RequestOptionsBuilder(request).policy(1).cacheResult(false).build();
            RequestHelper.fetch(requestOptions, new TypeToken<ApiResponse>() {
            }.getType());
        }
        // Always returns null, so callers learn nothing about whether the update succeeded.
        return null;
    }
}
