/*
 * Contract for any object that reports a single int count.
 */
package com.welrabex.videoderbeta.utils;

@SuppressWarnings({"WeakerAccess", "SameReturnValue"})
public interface CountProvider {
    int count();
}
