/*
 * Keeps the current selection of PreferredDownload entries, unique by media id, together with one
 * global DownloadFormat, and signals NamedCallback listeners after changes. Mutators take a flag
 * that decides whether listeners are called, and calls run synchronously on the caller's thread.
 * The same SavedSelections state is written into a Bundle by saveState and read back by
 * restoreState, and is stored in or read from the cache through CacheHelper under one key.
 * loadAsync swaps in the cached object only when it holds downloads.
 */
package com.welrabex.videoderbeta.selection;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.Media;

import java.util.ArrayList;
import java.util.Collection;

public class PreferredDownloadManager {
    /**
     * Replaced wholesale by loadAsync, so a list obtained earlier from getDownloads no longer
     * reflects the manager after a load.
     */
    private SavedSelections savedState = new SavedSelections();
    private ArrayList<NamedCallback> listeners;
    private Gson gson;
    private Handler mainHandler;

    public PreferredDownloadManager() {
        listeners = new ArrayList<>();
        gson = new Gson();
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Inserts at pos only when no entry has the same media id, and notifies only on insertion;
     * when inserting, a pos past the list size throws IndexOutOfBoundsException from
     * ArrayList.add.
     */
    public void addAt(PreferredDownload download, int pos, boolean notify) {
        boolean contains = false;
        for (PreferredDownload d : savedState.getDownloads()) {
            if (d.getMedia().getMediaId().equals(download.getMedia().getMediaId())) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            savedState.getDownloads().add(pos, download);
            if (notify)
                notifyListeners();
        }
    }

    /**
     * A pos at or beyond the size inserts at the front instead, e.g. size 3 and pos 3 put the item
     * at index 0; an in-range pos overwrites without the media id check. When update is true and
     * addAt inserts, listeners are called by addAt and again below.
     */
    public void replaceAt(PreferredDownload download, int pos, boolean update) {
        if (pos >= savedState.getDownloads().size()) {
            addAt(download, 0, update);
        } else {
            savedState.getDownloads().set(pos, download);
        }
        if (update)
            notifyListeners();
    }

    // Toggles the download: adds it when absent, removes it otherwise. Returns true if it was added.
    public boolean addIfAbsent(PreferredDownload download, boolean update) {
        boolean contains = false;
        for (PreferredDownload d : savedState.getDownloads()) {
            if (d.getMedia().getMediaId().equals(download.getMedia().getMediaId())) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            addAt(download, 0, update);
        } else {
            removeDownload(download, update);
        }
        return !contains;
    }

    /**
     * Removes only the first entry with the same media id and returns it, or null when none
     * matches; with update true, listeners are called even when nothing was removed.
     */
    public PreferredDownload removeDownload(PreferredDownload download, boolean update) {
        PreferredDownload removed = null;
        for (int i = 0; i < savedState.getDownloads().size(); i++) {
            PreferredDownload pd = savedState.getDownloads().get(i);
            if (pd.getMedia().getMediaId().equals(download.getMedia().getMediaId())) {
                removed = savedState.getDownloads().remove(i);
                break;
            }
        }
        if (update)
            notifyListeners();
        return removed;
    }

    /**
     * Same as removeDownload, but matches against a bare Media instead of a PreferredDownload.
     */
    public PreferredDownload removeByMedia(Media media, boolean update) {
        PreferredDownload removed = null;
        for (int i = 0; i < savedState.getDownloads().size(); i++) {
            PreferredDownload pd = savedState.getDownloads().get(i);
            if (pd.getMedia().getMediaId().equals(media.getMediaId())) {
                removed = savedState.getDownloads().remove(i);
                break;
            }
        }
        if (update)
            notifyListeners();
        return removed;
    }

    public void clearAll() {
        savedState.getDownloads().clear();
        notifyListeners();
    }

    /**
     * Each listener gets onResult(null) only as a change signal; the new state must be read back
     * through the getters.
     */
    public void notifyListeners() {
        for (NamedCallback listener : listeners) {
            listener.onResult(null);
        }
    }

    /**
     * Names are unique: a listener whose name is already registered is ignored, so at most one
     * entry per name exists and the remove methods can stop at the first match.
     */
    public void addListener(NamedCallback listener) {
        for (NamedCallback l : listeners) {
            if (l.getName().equals(listener.getName())) {
                return;
            }
        }
        listeners.add(listener);
    }

    public void removeListenerById(String id) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).getName().equals(id)) {
                listeners.remove(i);
                return;
            }
        }
    }

    public void removeListener(NamedCallback listener) {
        if (listener == null) return;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).getName().equals(listener.getName())) {
                listeners.remove(i);
                return;
            }
        }
    }

    /**
     * Stores the list, and the preferred type as its enum ordinal; a null bundle is ignored.
     */
    public void saveState(Bundle bundle) {
        if (bundle != null) {
            bundle.putParcelableArrayList("sh_save_key_list", savedState.getDownloads());
            bundle.putInt("sh_save_key_preffered_download_type", savedState.getPreferredType().ordinal());
        }
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("sh_save_key_preffered_download_type")) {
                int ordinal = bundle.getInt("sh_save_key_preffered_download_type", 0);
                // Maps the ordinal back through values(), so it depends on the DownloadFormat
                // constant order being the same as when the state was saved.
                savedState.setPreferredType(DownloadFormat.values()[ordinal]);
            }
            if (bundle.containsKey("sh_save_key_list")) {
                // Only a restored list replaces the contents and notifies; a bundle holding just
                // the type updates it silently.
                savedState.getDownloads().clear();
                savedState.getDownloads().addAll(bundle.<PreferredDownload>getParcelableArrayList("sh_save_key_list"));
                notifyListeners();
            }
        }
    }

    /**
     * Returns the live list, so changes made through it skip the duplicate check and the
     * notifications.
     */
    public ArrayList<PreferredDownload> getDownloads() {
        return savedState.getDownloads();
    }

    public DownloadFormat getPreferredType() {
        return savedState.getPreferredType();
    }

    /**
     * Rebuilds each entry as a new PreferredDownload with the new type and the other fields
     * copied, keeps the order, then notifies once; e.g. two entries become two new objects
     * carrying preferredType.
     */
    public void setPreferredType(DownloadFormat preferredType) {
        ArrayList<PreferredDownload> temp = new ArrayList<>();
        savedState.setPreferredType(preferredType);
        for (PreferredDownload pd : savedState.getDownloads()) {
            PreferredDownload prefferedCopy = new PreferredDownload(pd.getMedia(), preferredType, pd.isUseResolutionFallbackLogic(), pd.getDownloadLocation(), pd.getMaxChunksCount(), pd.getLastPreferredError());
            temp.add(prefferedCopy);
        }
        savedState.getDownloads().clear();
        savedState.getDownloads().addAll(temp);
        notifyListeners();
    }

    public void loadSavedState() {
        try {
            CacheHelper.containsAsync(true, "selections_bubble_fragment_items_state_v3", (AsyncOperation.ResponseCallback) null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void saveToDisk() {
        try {
            // Only a non-empty selection is written to the cache, with the default expiry, under
            // the versioned key; any error is printed and swallowed.
            if (savedState != null && !VideoderUtils.isNullOrEmpty((Collection) savedState.getDownloads())) {
                CacheHelper.putRawWithDefaultExpiry(true, "selections_bubble_fragment_items_state_v3", savedState, SavedSelections.class, null);
            } else {
                loadSavedState();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loadAsync(Context context) {
        try {
            CacheHelper.getRawAsync(true, "selections_bubble_fragment_items_state_v3", SavedSelections.class, new AsyncOperation.ResponseCallback() {
                @Override
                public void onResponse(Object o) {
                    applySaved((SavedSelections) o);
                }

                public void applySaved(SavedSelections state) {
                    // A cached state that is null or has no downloads leaves the current selection
                    // untouched and sends no notification.
                    if (state != null && !VideoderUtils.isNullOrEmpty((Collection) state.getDownloads())) {
                        savedState = state;
                        notifyListeners();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear scan by media id; an exception while scanning, such as from an entry without media,
     * is printed and the method answers false.
     */
    public boolean containsDownloadId(String mediaId) {
        try {
            for (PreferredDownload pd : savedState.getDownloads()) {
                if (pd.getMedia().getMediaId().equals(mediaId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gson form of the selection; the serialized names define the cache format, and a new object
     * starts with an empty list and m4a.
     */
    private static class SavedSelections {
        @Expose
        @SerializedName("selectedDownloads")
        private ArrayList<PreferredDownload> downloads = new ArrayList<>();
        @Expose
        @SerializedName("globalPreferredType")
        private DownloadFormat preferredType = DownloadFormat.m4a;

        public SavedSelections() {
        }

        public DownloadFormat getPreferredType() {
            return preferredType;
        }

        public void setPreferredType(DownloadFormat preferredType) {
            this.preferredType = preferredType;
        }

        public ArrayList<PreferredDownload> getDownloads() {
            return downloads;
        }
    }
}
