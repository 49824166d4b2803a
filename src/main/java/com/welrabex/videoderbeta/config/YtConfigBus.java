/*
 * Holds a single process-wide bus that starts a YtApiExtractor fetch and, on its response, reads
 * the stored YtAccountInfo, posts it to registered listeners on the main thread and refreshes
 * subscriptions when the account has no user. init must run before getInstance, which throws
 * otherwise. Listeners are keyed by getKey, and the list is guarded by its own lock.
 */
package com.welrabex.videoderbeta.config;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.ui.customviews.subscribe.SubscriptionManager;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class YtConfigBus implements AsyncOperation.ResponseCallback {
    /**
     * Each call builds a new bus, so listeners and the fetcher of an earlier instance are not
     * carried over.
     */
    public static void init(Context context) {
        instance = new YtConfigBus(context);
    }

    public static YtConfigBus getInstance() {
        if (instance == null) {
            throw new IllegalStateException("YTConfigBusHelper must be init in application class before using");
        }
        return instance;
    }

    private static YtConfigBus instance;

    private Context context;
    private YtApiExtractor fetcher;

    private YtConfigBus(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
    }

    /**
     * Returns without a second fetch while the current extractor reports isRunning; a finished or
     * stopped one is replaced by a fresh extractor.
     */
    public void startFetch() {
        if (fetcher != null && fetcher.isRunning()) {
            return;
        }

        fetcher = new YtApiExtractor(
                context,
                new YtApiExtractor.RunParams(0, null));
        fetcher.setCallback(this);
        fetcher.start();
    }

    public void stopFetch() {
        if (fetcher != null) {
            fetcher.cancel();
            fetcher.setCallback((AsyncOperation.ResponseCallback) null);
            fetcher = null;
        }
    }

    @Override
    public void onResponse(Object result) {
        // The result is cast to JSONObject, so a response of another type throws
        // ClassCastException here.
        onConfigLoaded((JSONObject) result);
    }

    public void onConfigLoaded(JSONObject config) {
        // Account info comes from YtAccountStore rather than from the config argument; when the
        // store returns null, no listener is called and no refresh happens.
        YtAccountInfo accountInfo = YtAccountStore.loadAccountInfo(context, false);
        if (accountInfo != null) {
            notifyListeners(accountInfo);
            refreshSubscriptions(accountInfo);
        }
    }

    private void refreshSubscriptions(YtAccountInfo accountInfo) {
        if (!accountInfo.hasUser()) {
            SubscriptionManager.getInstance().refresh();
        }
    }

    private final ArrayList<ConfigListener> listeners;

    /**
     * Keys are unique: a listener whose key is already registered is ignored, so the first one
     * registered for a key stays.
     */
    public void addListener(ConfigListener listener) {
        synchronized (listeners) {
            for (ConfigListener existing : listeners) {
                if (existing.getKey().equals(listener.getKey())) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    /**
     * Matches by key rather than by identity, and removes every entry with that key.
     */
    public void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            Iterator<ConfigListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getKey().equals((listener).getKey())) {
                    iterator.remove();
                }
            }
        }
    }

    public void notifyListeners(final YtAccountInfo accountInfo) {
        // Delivery is posted to the main thread, so listeners run after this call returns; the
        // list lock is held while each listener runs.
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    Iterator<ConfigListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        ConfigListener listener = iterator.next();
                        listener.onAccountInfoChanged(accountInfo);
                    }
                }
            }
        });
    }

    public interface ConfigListener {
        String getKey();

        void onAccountInfoChanged(YtAccountInfo accountInfo);
    }
}
