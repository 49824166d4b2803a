/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId); the served
 * version is AndroidX-era. The token is made on this device; there is no server.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Holds this install's push token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the token; the next getToken() makes a new one.
     */
    public synchronized void deleteInstanceId() {
        token = null;
    }

    /**
     * The token, made on first use.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
