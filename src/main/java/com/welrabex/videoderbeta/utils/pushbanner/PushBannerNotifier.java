/*
 * Process-wide registry of listeners that want to hear when the cached push banner changes.
 * Listeners are identified by getName(), so adding a second listener with the same name is ignored
 * and removing one removes every entry with that name. notifyListeners posts the update to the
 * main looper, so callbacks always run on the main thread whatever thread saved or cleared the
 * banner. A null banner means the stored banner was removed.
 */
package com.welrabex.videoderbeta.utils.pushbanner;

import android.os.Handler;
import android.os.Looper;

import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

import java.util.ArrayList;
import java.util.Iterator;

public class PushBannerNotifier {
    private static PushBannerNotifier instance;

    private ArrayList<PushBannerListener> listeners;
    private Handler handler;

    private PushBannerNotifier() {
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();

    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized PushBannerNotifier getInstance() {
        if (instance == null) {
            instance = new PushBannerNotifier();
        }
        return instance;
    }

    public void addListener(PushBannerListener pushBannerListener) {

        for (PushBannerListener listener : listeners) {
            if (listener.getName().equals(pushBannerListener.getName())) {
                return;
            }

        }

        listeners.add(pushBannerListener);
    }

    public void removeListener(PushBannerListener pushBannerListener) {
        Iterator<PushBannerListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(pushBannerListener.getName())) {
                iterator.remove();
            }
        }

    }

    /**
     * The list is read when the posted runnable runs, not when this is called, so listeners added
     * in between are also notified.
     */
    public void notifyListeners(final PushBanner banner) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PushBannerListener listener : listeners) {
                    listener.onBannerUpdated(banner);
                }
            }
        });

    }


    public interface PushBannerListener {

        void onBannerUpdated(PushBanner banner);

        String getName();
    }
}
