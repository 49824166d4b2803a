package com.welrabex.videoderbeta.utils;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main screen's register of the root views its fragments have on screen, kept by the
 * fragment's key. A fragment adds its view when created and removes it under the same key when
 * the view is destroyed; adding under a key already present replaces the old view.
 */
public class Preferences {
    private final Map<String, View> views = new LinkedHashMap<>();

    public void addView(View view, String key) {
        views.put(key, view);
    }

    public void removeView(String key) {
        views.remove(key);
    }

    public void register(View view, String key) {
        addView(view, key);
    }

    public void unregister(String key) {
        removeView(key);
    }

    public void registerView(View view, String key) {
        addView(view, key);
    }

    public void unregisterView(String key) {
        removeView(key);
    }
}
