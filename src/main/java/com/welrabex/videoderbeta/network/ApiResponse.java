/*
 * Gson model of an API answer; both fields carry @Expose, so the Expose-filtering parser in
 * JsonHelper fills them, and a missing "status" reads as false.
 */
package com.welrabex.videoderbeta.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The API's answer: {"status": true|false, "response": {...}}.
 */
public class ApiResponse<T> {

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("response")
    private T response;

    public boolean getStatus() {
        return status;
    }

    public T getResponse() {
        return response;
    }
}
