/*
 * Describes a named, versioned script served by the app's API, filled by Gson from the JSON key on
 * each field. fetchByName requests /script with the name as a query parameter through
 * RequestHelper and returns the parsed record, or null when no response comes back.
 * buildFetchRequest builds the same request with result caching and another policy, but leaves
 * sending it to the caller.
 */
package com.welrabex.videoderbeta.script;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RemoteScript {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("version")
    private int version;
    @Expose
    @SerializedName("script")
    private String script;
    @Expose
    @SerializedName("essential")
    private boolean essential;

    public static RemoteScript fetchByName(String name) {
        // setQueryParameter escapes the name and replaces any name parameter already present in
        // the endpoint URL.
        final Request request = new Request.Builder().url(HttpUrl.parse(AppPreferences.getApiEndPoint() + "/script").newBuilder().setQueryParameter("name", name).build()).build();
        // The parsed response is returned directly, so the caller waits for the network round
        // trip.
        final ApiResponse<RemoteScript> response = (ApiResponse<RemoteScript>) RequestHelper.fetch(new RequestHelper.RequestOptions.RequestOptionsBuilder(request).policy(2).build(), new TypeToken<ApiResponse<RemoteScript>>() {
        }.getType());
        return response != null ? response.getResponse() : null;
    }

    public static RequestHelper.RequestOptions buildFetchRequest(String name) {
        final Request request = new Request.Builder().url(HttpUrl.parse(AppPreferences.getApiEndPoint() + "/script").newBuilder().setQueryParameter("name", name).build()).build();
        return new RequestHelper.RequestOptions.RequestOptionsBuilder(request).cacheResult(true).policy(4).build();
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getScript() {
        return script;
    }

    public boolean getEssential() {
        return essential;
    }
}
