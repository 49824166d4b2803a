/*
 * Loads the full preference list on a worker thread and keeps it for filtering. load clears the
 * old list, cancels any running LoadTask and starts a new one. The task reads the context from the
 * callback, inflates the list under the lock and then calls onLoaded, unless it was cancelled or
 * the callback was cleared in the meantime. updatePreference replaces entries under the same lock.
 * getPreferences returns null until a load has finished.
 */
package com.welrabex.videoderbeta.fragments.preferences.search.model;

import android.content.Context;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceInflater;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.List;

public class PreferenceModelImpl implements PreferenceModel {
    /**
     * Null means nothing has loaded yet, or a reload is under way. The presenter treats null as no
     * matches.
     */
    private List<Preference> preferences = null;
    private PreferenceModel.ModelCallback callback;
    private final Object lock = new Object();
    private LoadTask loadTask;

    @Override
    public void cancel() {
        // Clearing the callback first means a task that is still running reads null at its final
        // check and skips onLoaded.
        this.callback = null;

        if (this.loadTask != null) {
            this.loadTask.cancel();
        }
    }

    @Override
    public List<Preference> getPreferences() {
        return this.preferences;
    }

    @Override
    public void load(PreferenceModel.ModelCallback callback) {
        this.callback = callback;

        if (this.loadTask != null) {
            this.loadTask.cancel();
        }

        // The list is dropped so that searches made during the reload match nothing instead of
        // showing stale entries.
        this.preferences = null;

        this.loadTask = new LoadTask();
        this.loadTask.start();
    }

    @Override
    public void updatePreference(Preference preference) {
        if (preference != null) {
            synchronized (lock) {
                if (!VideoderUtils.isNullOrEmpty(preferences)) {
                    for (int i = 0; i < preferences.size(); i++) {
                        // Entries are matched by type and only the first match is replaced. If no
                        // entry has that type, the list stays as it is and nothing is appended.
                        if (preferences.get(i).getType() == preference.getType()) {
                            preferences.set(i, preference);
                            break;
                        }
                    }
                }
            }
        }
    }

    // Inflates the full preference list off the main thread.
    private class LoadTask extends Thread {
        /**
         * Volatile so the worker thread sees a cancel set from the main thread.
         */
        private volatile boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // If the callback was cleared before the thread started, the task ends without
            // inflating anything.
            PreferenceModel.ModelCallback startCallback = PreferenceModelImpl.this.callback;
            if (startCallback == null) {
                return;
            }

            PreferenceInflater inflater = new PreferenceInflater();
            Context context = startCallback.getContext();

            if (context == null) {
                return;
            }

            synchronized (lock) {
                preferences = inflater.inflate(context);
            }

            // The callback is read again after inflating. A cancel() in the meantime leaves it
            // null. A newer load() leaves it set, but this task's flag is then true, so only the
            // newest task notifies.
            PreferenceModel.ModelCallback loadedCallback = PreferenceModelImpl.this.callback;
            if (loadedCallback != null && !cancelled) {
                loadedCallback.onLoaded();
            }
        }
    }
}
