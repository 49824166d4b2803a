/*
 * Result callback that also reports a name, returned by getName().
 */
package com.welrabex.videoderbeta.base;

public interface NamedCallback {
    void onResult(Object object);
    String getName();
}
