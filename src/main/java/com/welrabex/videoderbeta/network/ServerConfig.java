/*
 * Gson-mapped server settings: an API endpoint read from the JSON key "apiEndPoint" and an integer
 * read from key "nxj", both exposed through read-only getters.
 */
package com.welrabex.videoderbeta.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerConfig implements Serializable {

    @Expose
    @SerializedName("apiEndPoint")
    String apiEndpoint;

    @Expose
    @SerializedName("nxj")
    int code;

    public int getCode() {
        return code;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }
}
