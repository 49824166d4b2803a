package com.welrabex.videoderbeta.network;

import android.content.Context;

import com.welrabex.videoderbeta.appinit.CriticalTask;
import com.welrabex.videoderbeta.appinit.Error;
import com.welrabex.videoderbeta.appinit.InitResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import minelio.norderia.com.internal.libs.response.AsyncOperation;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Start-up step that reads the network settings (the API end point and the opaque "nxj" value)
 * from the app config of the API at the configured base URL, and stores them. Not critical: a
 * failure leaves the settings uninitialised and start-up goes on.
 */
public class NetworkConfigLoader extends AsyncOperation<Object, InitResult> implements CriticalTask {

    public NetworkConfigLoader(Context context) {
        super(context, null);
    }

    /** Stores the settings as given; the end point replaces the base URL only when not blank. */
    public static void applyRemoteFlags(int nxj, String apiEndPoint) {
        AppPreferences.setNetworkSettings(nxj, apiEndPoint);
    }

    @Override
    protected InitResult runInBackground() {
        HttpUrl url = HttpUrl.parse(AppPreferences.getApiEndPoint() + "/config/app");
        if (url == null) {
            return new InitResult(new Error(3), this);
        }
        RequestHelper.RequestOptions options = new RequestHelper.RequestOptions.RequestOptionsBuilder(
                new Request.Builder().url(url).build()).policy(RequestHelper.POLICY_NETWORK).build();
        ApiResponse<Settings> response = (ApiResponse<Settings>) RequestHelper.fetch(options,
                new TypeToken<ApiResponse<Settings>>() {
                }.getType());
        if (response == null || !response.getStatus() || response.getResponse() == null
                || response.getResponse().generalConfig == null) {
            return new InitResult(new Error(3), this);
        }
        ServerConfig config = response.getResponse().generalConfig;
        applyRemoteFlags(config.getCode(), config.getApiEndpoint());
        return new InitResult(this);
    }

    @Override
    public boolean isCritical() {
        return false;
    }

    private static class Settings {
        @Expose
        @SerializedName("generalConfig")
        ServerConfig generalConfig;
    }
}
