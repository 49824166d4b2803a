/*
 * Reports the YouTube account stored on this device to the app's API, keyed by the device UUID.
 * Run in the background through AsyncOperation, it does nothing without a network, then loads the
 * stored account info. With no usable user it posts the UUID to the remove endpoint; otherwise it
 * posts the UUID with whichever of name, email and image link are not blank to the add endpoint.
 * Both requests use policy 1 with result caching off, and the response is discarded.
 */
package com.welrabex.videoderbeta.pulse;

import android.content.Context;

import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.welrabex.videoderbeta.utils.DeviceIdProvider;
import com.google.gson.reflect.TypeToken;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.account.YtUserInfo;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

import com.welrabex.videoderbeta.main.AppPreferences;

public class AccountSyncTask extends AsyncOperation {

    public AccountSyncTask(Context context) {
        super(context, null);
    }

    @Override
    protected Object runInBackground() {
        return syncAccount();
    }

    /**
     * Always returns null; the work lies in the request, and the fetch result is never inspected,
     * so a failed sync is not retried here.
     */
    protected Void syncAccount() {
        if (!AppUtils.NetworkUtils.isNetworkAvailable(context)) return null;

        YtAccountInfo ytAccountInfo = YtAccountStore.loadAccountInfo(context, true);
        // A missing record, a record without a user, and a user flag with a null user object are
        // all treated alike, so the server is told to drop any account for this device.
        if(ytAccountInfo == null || !ytAccountInfo.hasUser() || ytAccountInfo.getUser() == null) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("uuid", DeviceIdProvider.getUuid());

            Request request = new Request.Builder()
                    .url(HttpUrl.parse(AppPreferences.getApiBaseUrl() + "/accounts/youtube/remove"))
                    .post(formBodyBuilder.build())
                    .build();

            RequestHelper.RequestOptions options = new RequestHelper.RequestOptions.RequestOptionsBuilder(request)
                    .policy(1)
                    .cacheResult(false)
                    .build();

            RequestHelper.fetch(options, new TypeToken<ApiResponse>() {}.getType());
        }
        else {
            YtUserInfo ytUserInfo = ytAccountInfo.getUser();
            String name = ytUserInfo.getName();
            String email = ytUserInfo.getEmail();
            String thumb = ytUserInfo.getImageLink();

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("uuid", DeviceIdProvider.getUuid());
            // Blank fields are left out rather than sent empty, so the server receives only fields
            // that hold values.
            if(!AppUtils.StringUtils.isBlankOrInvalid(name)) {
                formBodyBuilder.add("name", name);
            }
            if(!AppUtils.StringUtils.isBlankOrInvalid(email)) {
                formBodyBuilder.add("email", email);
            }
            if(!AppUtils.StringUtils.isBlankOrInvalid(thumb)) {
                formBodyBuilder.add("thumb", thumb);
            }

            Request request = new Request.Builder()
                    .url(HttpUrl.parse(AppPreferences.getApiBaseUrl() + "/accounts/youtube/add"))
                    .post(formBodyBuilder.build())
                    .build();

            RequestHelper.RequestOptions options = new RequestHelper.RequestOptions.RequestOptionsBuilder(request)
                    .policy(1)
                    .cacheResult(false)
                    .build();

            RequestHelper.fetch(options, new TypeToken<ApiResponse>() {}.getType());
        }
        return null;
    }
}
