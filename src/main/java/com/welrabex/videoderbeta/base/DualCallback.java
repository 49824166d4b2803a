/*
 * Callback with separate success and error paths, each receiving an untyped result.
 */
package com.welrabex.videoderbeta.base;

public interface DualCallback {
    void onSuccess(Object object);

    void onError(Object object);
}
