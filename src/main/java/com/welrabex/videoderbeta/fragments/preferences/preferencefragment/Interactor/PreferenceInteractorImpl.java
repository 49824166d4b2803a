/*
 * Loads the sub-items of a single preference on a background thread and hands them to the
 * registered listener. Each call to setListener starts a fresh load and cancels the previous one.
 * The cancel flag and the callback share the instance monitor. Because of this, once setListener
 * has marked the old thread cancelled, that thread can no longer deliver. The listener is invoked
 * on the load thread, not on the caller's thread.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceInflater;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;
import com.welrabex.videoderbeta.main.AppPreferences;

import java.util.List;

public class PreferenceInteractorImpl implements PreferenceInteractor {

    private Preference preference;

    private OnPreferenceLoadedListener listener;
    private boolean listenerReady;

    private LoadThread loadThread;

    /**
     * With a null argument, a preference is created from the application context, so the
     * interactor always holds a non-null preference afterwards.
     */
    public PreferenceInteractorImpl(@Nullable Preference preference) {
        this.preference = preference != null ? preference : (new PreferenceInflater()).createPreference(getContext(), 1);
    }

    @Override
    public void setListener(@NonNull OnPreferenceLoadedListener listener) {
        this.listener = listener;
        listenerReady = false;

        // A running load must not deliver its result anymore once a new one is started
        synchronized (this) {
            // Holding the same monitor that LoadThread takes while it delivers means this flag is
            // set either before the old thread checks it or after its callback has fully returned.
            if (loadThread != null)
                loadThread.cancelled = true;
        }

        // The new thread captures the listener assigned just above, so each thread delivers only
        // to the listener that was current when it was created.
        loadThread = new LoadThread();
        loadThread.start();
    }

    @Override
    public Preference getPreference() {
        return preference;
    }

    private Context getContext() {
        return AppPreferences.getContext();
    }

    private class LoadThread extends Thread {

        private boolean cancelled = false;
        /**
         * Captured at construction, so a later setListener call does not redirect this thread's
         * result.
         */
        private final OnPreferenceLoadedListener target = listener;

        @Override
        public void run() {

            // Building the sub-items runs outside the lock, so a cancellation can happen during
            // this work; the check below then drops the result.
            List<AdapterItem> subItems = (new PreferenceInflater()).getSubItems(getContext(), preference);

            synchronized (PreferenceInteractorImpl.this) {
                if (!cancelled && target != null)
                    target.onPreferencesLoaded(preference, subItems);
            }

        }
    }

}
