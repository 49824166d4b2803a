/*
 * Holds one failure as a message plus a shared numeric code, as produced by ErrorMapper and
 * AdFetcher.
 */
package com.norderia.ads.fetch.core;

import android.support.annotation.NonNull;

public class FetchError {

    @NonNull
    private String message;
    private int code;

    /**
     * The code is kept only for toString, since no getter exposes it.
     */
    public FetchError(@NonNull String message, int code) {
        this.message = message;
        this.code = code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, message "timed out" with code -97 gives "ErrorCode : -97, ErrorMsg : timed
        // out".
        return String.format("ErrorCode : %d, ErrorMsg : %s", code, message);
    }
}
