/*
 * Walks a directory tree from the configured root and collects every entry whose name and type
 * match the current query under a FileSearchConfig. search() either runs the walk on the calling
 * thread or runs it in an AsyncTask on the thread pool, whose onPostExecute hands the list to the
 * callback on the main thread. searchDirectory recurses depth-first, filters each entry through
 * matches(), and stops early on the directories-only or max-results limits. The results list is
 * shared state that is never cleared, so successive searches append to the same list.
 */
package com.welrabex.videoderbeta.utils.filesearch;

import android.os.AsyncTask;

import android_file.io.LocalFile;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.regex.NamedPattern;

import java.util.ArrayList;
import java.util.List;

public class FileSearcher {
    private List<LocalFile> results = new ArrayList<>();
    private FileSearchConfig config;
    private String query;
    private SearchCallback callback;
    private boolean running = false;
    private SearchTask searchTask;

    public FileSearcher(FileSearchConfig config, SearchCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * With sync true the results are only available through getResults() and the callback is not
     * invoked; with sync false the callback receives them after the background walk.
     */
    public void search(String query, boolean sync) {
        AppUtils.ExtractorLog.log("Searching for : " + query);
        setQuery(query);
        if (sync) {
            searchDirectory(config.getDefaultDirectory(), 1);
        } else {
            searchTask = new SearchTask();
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The query must be non-null for search types 1 to 3, since it is dereferenced there. The type
     * filter runs first, then the name test, and the hidden check last. Example: type 2,
     * case-insensitive, query "Mov" and file "my_movie.mp4" compares "my_movie.mp4" with "mov" and
     * matches.
     */
    private boolean matches(LocalFile file) {
        switch (config.getQueryMode()) {
            case 1:
                // Do nothing.
                break;
            case 2:
                // Directories only
                if (!file.isDirectory()) {
                    return false;
                }
                break;
            case 3:
                // Files only
                if (file.isDirectory()) {
                    return false;
                }
                break;
        }
        switch (config.getSearchType()) {
            case 1:
                if (config.isCaseSensitive()) {
                    if (!getQuery().equals(file.getName()))
                        return false;
                } else if (!getQuery().equalsIgnoreCase(file.getName()))
                    return false;
                break;
            case 2:
                if (config.isCaseSensitive()) {
                    if (!file.getName().contains(getQuery()))
                        return false;
                } else {
                    if (!file.getName().toLowerCase().contains(getQuery().toLowerCase()))
                        return false;
                }
                break;
            case 3:
                if (config.isCaseSensitive()) {
                    // The pattern is compiled anew for every entry checked, and find() accepts a
                    // match anywhere in the name.
                    if (!NamedPattern.compile(getQuery()).matcher(file.getName()).find()) {
                        return false;
                    }
                } else {
                    if (!NamedPattern.compile(getQuery().toLowerCase()).matcher(file.getName().toLowerCase()).find()) {
                        return false;
                    }
                }
                break;

        }
        if (!config.isSearchHidden() && file.isHidden())
            return false;
        return true;
    }

    /**
     * depth is the depth of the entries listed in directory.
     */
    private synchronized void searchDirectory(LocalFile directory, int depth) {
        // Once a directories-only search has a result, this guard makes every later recursive call
        // return at once. Synchronized so a sync call and an async task cannot walk into the
        // shared list at the same moment.
        if ((config.isDirectoriesOnly() && results.size() > 0)
                || (directory.isDirectory() && !config.isSearchFiles() && directory.isHidden())
                || running) {
            return;
        }


        if (directory.isDirectory()) {
            AppUtils.ExtractorLog.log("Searching directory ... " + directory.getPath());

            // Unreadable directories are logged and skipped rather than failing the whole search.
            if (directory.canRead() && directory.listFiles() != null) {
                for (LocalFile file : directory.listFiles()) {
                    if (matches(file)) {
                        results.add(file);
                        // Returning here only leaves the current level; the parent loops rely on
                        // the isFull check after recursion or on the guard above to stop as well.
                        if (config.isDirectoriesOnly() || isFull()) {
                            return;
                        }
                    }
                    // Descends while depth is below maxDepth. Example: maxDepth 2 lists the root's
                    // entries at depth 1 and its subdirectories' entries at depth 2, but goes no
                    // deeper.
                    if (file.isDirectory() && config.isRecursive()
                            && (config.getMaxDepth() <= 0 || depth < config.getMaxDepth())) {
                        searchDirectory(file, depth + 1);
                        if (isFull()) {
                            return;
                        }
                    }
                }
            } else {
                AppUtils.ExtractorLog.log(directory.getPath() + "Permission Denied");
            }
        }
    }

    /**
     * Example: maxResults 3 becomes full right after the third add; 0 or a negative limit never
     * fills.
     */
    private boolean isFull() {
        return config.getMaxResults() > 0 && results.size() >= config.getMaxResults();
    }

    public List<LocalFile> getResults() {
        return results;
    }

    private class SearchTask extends AsyncTask<Void, Void, Void> {

        protected Void runSearch(Void... params) {
            searchDirectory(config.getDefaultDirectory(), 1);
            return null;
        }

        /**
         * Skips the callback if the task was cancelled, so a cancelled search delivers nothing.
         */
        protected void deliverResults(Void v) {
            super.onPostExecute(v);
            if (callback != null && !isCancelled()) {
                callback.onResults(results);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            return runSearch(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            deliverResults(aVoid);
        }
    }

    public interface SearchCallback {
        void onResults(List<LocalFile> results);
    }
}
