/*
 * Pages history rows out of the store supplied by HistoryStoreProvider, twenty at a time. It
 * tracks how many rows are loaded against a total count for the current search query. Every store
 * call is skipped when the provider returns null.
 */
package com.welrabex.videoderbeta.fragments.browser.history.model;

import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenterImpl implements HistoryPresenter {
    private HistoryStoreProvider storeProvider;
    private int totalCount, loadedCount;
    private String query="";

    public HistoryPresenterImpl(HistoryStoreProvider provider){
        this.storeProvider=provider;
        if(provider.getStore()!=null)
            totalCount=provider.getStore().countEntries(null);
    }

    @Override
    public int getCount(){
        return totalCount;
    }

    @Override
    public List<HistoryEntry> loadNextPage(){
        List<HistoryEntry> result;
        // The offset grows by 20 even when fewer rows come back; with 45 matches, calls read
        // offsets 0, 20 and 40, and the fourth call returns an empty list because 60 is not below
        // 45.
        if(totalCount>loadedCount&&storeProvider.getStore()!=null){
            result=storeProvider.getStore().queryPage(loadedCount,20,query);
            loadedCount+=20;
        }else result=new ArrayList<>();
        return result;
    }

    @Override
    public void deleteEntry(int index,String url){
        if(storeProvider.getStore()!=null){
            storeProvider.getStore().deleteByUrl(url);
            // A loaded row is gone, so the next page starts one row earlier.
            if(loadedCount>0)loadedCount--;
            totalCount=storeProvider.getStore().countEntries(query);
        }
    }

    @Override
    public void setQuery(String query){
        if(query!=null)this.query=query;
        else this.query="";
        // A new filter restarts paging from the first row.
        loadedCount=0;
        if(storeProvider.getStore()!=null)
            totalCount=storeProvider.getStore().countEntries(query);
    }

    @Override
    public void pause(){
    }

    @Override
    public void release(){
        // After this, loadNextPage returns empty lists until setQuery recounts the matches.
        totalCount=0;
        loadedCount=0;
        query="";
    }
}
