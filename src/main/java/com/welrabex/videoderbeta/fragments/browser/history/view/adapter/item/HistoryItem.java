/*
 * Pairs a row type with its data: a site row carries a HistoryEntry, a label row a string, and a
 * no-results row, made with the int constructor, carries nothing.
 */
package com.welrabex.videoderbeta.fragments.browser.history.view.adapter.item;

import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;

public class HistoryItem {

    public static final int TYPE_LABEL = 1;
    public static final int TYPE_LABEL_NO_RESULTS = 3;
    public static final int TYPE_SITE = 2;

    public HistoryEntry bookmark;

    public String label;

    /**
     * Every constructor overwrites the -1.
     */
    public int type = -1;

    public HistoryItem(int type){
        this.type = type;
    }

    public HistoryItem(HistoryEntry site) {
        type = TYPE_SITE;
        this.bookmark = site;
    }

    public HistoryItem(String label){
        type = TYPE_LABEL;
        this.label = label;
    }

}
