/*
 * Holds the registered SiteObserver list and sends change notifications to it. notifyObservers can
 * be called from any thread: it posts one task to the main looper, which calls reloadItems on each
 * observer in registration order. Observers are matched by getName alone.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.store;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

public class SiteObservers {
    private static SiteObservers instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ArrayList<SiteObserver> observers = new ArrayList<>();

    private SiteObservers() {
    }

    public static SiteObservers getInstance() {
        if (instance == null) {
            instance = new SiteObservers();
        }
        return instance;
    }

    /**
     * An observer whose name is already present is ignored, even if it is a different object.
     */
    public void register(SiteObserver newObserver) {
        for (SiteObserver observer : observers) {
            if (observer.getName().equals(newObserver.getName())) {
                // already registered
                return;
            }
        }
        observers.add(newObserver);
    }

    /**
     * Removes every entry that shares the name.
     */
    public void unregister(SiteObserver siteObserver) {
        Iterator<SiteObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            SiteObserver next = iterator.next();
            if (next.getName().equals(siteObserver.getName())) {
                iterator.remove();
            }
        }
    }

    public void notifyObservers() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SiteObserver observer : observers) {
                    observer.reloadItems();
                }
            }
        });

    }
}
