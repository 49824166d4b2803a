/*
 * Produces search suggestions on a background thread and delivers them on the main thread to a
 * DualCallback, up to twice per query. load records the query and listener and starts a new
 * thread, which copies both when it is built. The thread first posts keyword-history entries that
 * match, in reverse of their stored order. For a non-blank query it then asks for online
 * suggestions through an ExtractTask and posts history plus online results. latestThread lets only
 * the most recent thread deliver, and cancel stops all further deliveries and all later loads.
 */
package com.welrabex.videoderbeta.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.extractor.task.ExtractTask;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryDao;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryEntry;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import minelio.norderia.com.internal.api.suggest.model.SuggestionQuery;
import minelio.norderia.com.internal.api.suggest.model.SuggestionList;
import minelio.norderia.com.internal.api.suggest.model.SuggestionResult;
import minelio.norderia.com.internal.libs.language.LanguageSettings;

import org.json.JSONObject;

public class SearchSuggestionsLoader
{
    private Context context;

    /**
     * Once set, it is never cleared, so a cancelled loader cannot be reused.
     */
    private boolean cancelled;

    private DualCallback listener;

    private Handler mainHandler;

    private String query;

    private boolean searchFlag;

    /**
     * Volatile so worker threads see each new assignment; a thread whose value here is not itself
     * treats its results as stale and drops them.
     */
    private volatile SuggestionsThread latestThread;

    public SearchSuggestionsLoader ( Context context, boolean isSearchQuery )
    {
        this.context = context;
        cancelled = false;
        mainHandler = new Handler( Looper.getMainLooper() );
        searchFlag = isSearchQuery;
    }

    /**
     * The query and listener are stored before the cancel check. The new thread copies them in its
     * field initializers, so a later load does not change the inputs of a thread already running.
     */
    public void load ( final DualCallback listener, final String query )
    {
        this.query = query;
        this.listener = listener;
        if ( cancelled )
        {
            return;
        }
        // The application context is handed to the worker instead of the caller's context.
        SuggestionsThread thread = new SuggestionsThread( context.getApplicationContext() );
        latestThread = thread;
        thread.start();
    }

    public void cancel ()
    {
        cancelled = true;
    }

    private class SuggestionsThread extends Thread
    {

        private Context appContext;

        private final String query = SearchSuggestionsLoader.this.query;

        private final DualCallback listener = SearchSuggestionsLoader.this.listener;

        public SuggestionsThread ( Context appContext )
        {
            this.appContext = appContext;
        }

        @Override
        public void run ()
        {
            // The first post sends a copy because this same list is extended with online results
            // afterwards.
            List<KeywordHistoryEntry> suggestedList = collectLocalSuggestions();
            // A newer load or a cancel drops this result; typing "ca" then "cat" quickly makes the
            // "ca" thread skip posting once the "cat" thread is set.
            if ( cancelled || latestThread != this )
            {
                return;
            }
            // local history first, then again with online suggestions appended
            VideoderUtils.postCallbackOnHandler( mainHandler, listener, true, new ArrayList<>( suggestedList ), null );
            // For a blank query only the history is delivered, and no network request is made.
            if ( query == null || TextUtils.isEmpty( query.trim() ) )
            {
                return;
            }
            try
            {
                JSONObject searchSuggestionArgument = new JSONObject();
                // The trimmed query, the search flag and the selected language are written into
                // JSON and sent under "searchSuggestionArgument".
                SuggestionQuery suggestionQuery = new SuggestionQuery( query.trim(), searchFlag, LanguageSettings.getSelectedLanguage( appContext ) );
                suggestionQuery.toJson( searchSuggestionArgument );

                JSONObject requestFor = new JSONObject();
                requestFor.put( "searchSuggestionArgument", searchSuggestionArgument );

                ExtractTask extractTask = new ExtractTask( appContext, new ExtractTask.Params( 2, requestFor, false ) );
                // Blocks this worker thread until the request finishes.
                JSONObject response = ( JSONObject ) extractTask.executeSync();
                SuggestionResult suggestionResult = new SuggestionResult( response );
                // Online suggestions are appended after the history matches, each as an entry with
                // time 0; duplicates between the two are kept.
                if ( suggestionResult.isSuccess() && suggestionResult.getResult().getSuggestions() != null )
                {
                    List<String> onlineSuggestionsList = suggestionResult.getResult().getSuggestions();
                    List<KeywordHistoryEntry> onlineSuggestedList = new ArrayList<>();
                    for ( String keyword : onlineSuggestionsList )
                    {
                        onlineSuggestedList.add( new KeywordHistoryEntry( keyword, 0L ) );
                    }
                    suggestedList.addAll( onlineSuggestedList );
                }
            }
            catch ( Throwable t )
            {
                // Any failure, including a response that is not a JSONObject, is printed and
                // swallowed; the second post then repeats the history-only list.
                t.printStackTrace();
            }
            // Checked again because the network request may outlast a newer load or a cancel.
            if ( cancelled || latestThread != this )
            {
                return;
            }
            VideoderUtils.postCallbackOnHandler( mainHandler, listener, true, suggestedList, null );
        }

        /**
         * Returns an empty list when the history is null, and the whole reversed history when the
         * query is null or only spaces. Otherwise it keeps entries whose keyword contains the
         * query, ignoring case, so "Cat" matches "funny cats".
         */
        private List<KeywordHistoryEntry> collectLocalSuggestions ()
        {
            List<KeywordHistoryEntry> historyEntries = new KeywordHistoryDao().loadAll();
            List<KeywordHistoryEntry> suggested = new ArrayList<>();
            if ( historyEntries == null )
            {
                return suggested;
            }
            Collections.reverse( historyEntries );
            if ( query == null || query.replaceAll( " ", "" ).length() == 0 )
            {
                return historyEntries;
            }
            for ( KeywordHistoryEntry keywordHistoryEntry : historyEntries )
            {
                if ( keywordHistoryEntry.getKeyword().toLowerCase().contains( query.toLowerCase() ) )
                {
                    suggested.add( keywordHistoryEntry );
                }
            }
            return suggested;
        }
    }
}
