package com.welrabex.videoderbeta.utils;

import android.view.View;

import com.welrabex.videoderbeta.base.ResultCallback;

/**
 * Watches a browser tab while the toolbar is on screen: every half second between start() and
 * stop() it asks the tab for its count, and when the tab starts reporting a nonzero count (it
 * shows a blank page) the callback is told once, with that count, so the toolbar can come back
 * into view.
 */
public class LoadingIndicator {
    private static final long INTERVAL_MS = 500;

    private final View view;
    private final CountProvider tab;
    private final ResultCallback callback;
    private boolean running;
    private int lastCount;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            int count = tab == null ? 0 : tab.count();
            if (count > 0 && lastCount == 0 && callback != null) {
                callback.onResult(count);
            }
            lastCount = count;
            view.postDelayed(this, INTERVAL_MS);
        }
    };

    public LoadingIndicator(View view, CountProvider tab, ResultCallback callback) {
        this.view = view;
        this.tab = tab;
        this.callback = callback;
    }

    public void start() {
        if (running) return;
        running = true;
        lastCount = 0;
        view.post(check);
    }

    public void stop() {
        running = false;
        view.removeCallbacks(check);
    }
}
