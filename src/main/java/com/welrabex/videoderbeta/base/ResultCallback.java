/*
 * Single-method callback that receives an untyped result.
 */
package com.welrabex.videoderbeta.base;

public interface ResultCallback {

    void onResult(Object object);

}
