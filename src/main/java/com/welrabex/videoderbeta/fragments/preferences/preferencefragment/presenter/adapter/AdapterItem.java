/*
 * Wraps either a Preference or a bare title string as one row of a preference list, tagged with a
 * row type that the adapter reads through getItemType. A Preference whose value is 0 or -99
 * becomes PREF_HEADER and any other value becomes PREF_ITEM. A title-only row is always
 * SUBPREF_HEADER and keeps a null preference.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdapterItem {
    private Preference preference;
    private String title;

    @ItemType
    private int itemType;

    public AdapterItem(@NonNull final Preference preference) {
        this.preference = preference;
        // values 0 and -99 are shown as headers
        itemType = preference.getValue() != 0 && preference.getValue() != -99 ?
                PREF_ITEM : PREF_HEADER;
    }

    /**
     * Leaves preference null, so callers must check the row type before calling getPreference on
     * this kind of row.
     */
    public AdapterItem(@NonNull final String title) {
        this.title = title;
        itemType = SUBPREF_HEADER;
    }

    public Preference getPreference() {
        return preference;
    }

    public String getTitle() {
        return title;
    }

    @ItemType
    public int getItemType() {
        return itemType;
    }

    static final int PREF_HEADER = 0;
    static final int PREF_ITEM = 1;
    private static final int SUBPREF_HEADER = 3;

    @IntDef({PREF_ITEM, PREF_HEADER, SUBPREF_HEADER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }
}
