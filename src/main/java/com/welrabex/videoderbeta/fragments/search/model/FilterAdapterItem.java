/*
 * One entry in a filter list: either a section title, built from text, or a selectable
 * FilterOption. The constructor used sets type, which tells which getter holds the payload; the
 * other getter returns null.
 */
package com.welrabex.videoderbeta.fragments.search.model;

import android.support.annotation.IntDef;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FilterAdapterItem {

    @IntDef({
            Type.TITLE,
            Type.FILTER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int TITLE = 1;
        int FILTER = 2;
    }

    private String text;
    private FilterOption filter;
    private int type;

    public FilterAdapterItem(String text) {
        this.text = text;
        this.type = Type.TITLE;
    }

    public FilterAdapterItem(FilterOption filter) {
        this.filter = filter;
        this.type = Type.FILTER;
    }

    public String getText() {
        return text;
    }

    public FilterOption getFilter() {
        return filter;
    }

    public int getType() {
        return type;
    }
}
