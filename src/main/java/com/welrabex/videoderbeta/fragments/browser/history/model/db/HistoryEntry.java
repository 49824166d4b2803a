/*
 * Value object for one history row: it holds the URL, title and visit time plus display state, and
 * converts itself to ContentValues for insertion. Entries sort by title and then URL. Equality and
 * hashing use type, title, URL and subtitle but not the timestamp, so two visits to the same page
 * with the same title compare equal. getDisplayDate turns the timestamp into a readable day label.
 */
package com.welrabex.videoderbeta.fragments.browser.history.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;

import java.util.Calendar;
import java.util.Locale;

public class HistoryEntry implements Comparable {
    @NonNull
    private String url;
    @NonNull
    private String title;
    @NonNull
    private String subtitle;
    @Nullable
    private Bitmap icon;
    private int type;
    private int flags;
    private boolean selected;
    @NonNull
    private long timestamp;

    public HistoryEntry(@NonNull String url,@NonNull String title,int icon,@NonNull long timestamp){
        this.url="";subtitle="";
        this.title="";
        this.selected=false;
        this.icon=null;
        this.type=0;
        this.flags=0;
        this.url=url;
        this.title=title;
        this.icon=null;
        // The int argument is kept in type, never as a bitmap; the DAO passes the history drawable
        // id here.
        this.type=icon;
        this.timestamp=timestamp;
    }

    public HistoryEntry(@NonNull String url,@NonNull String title,
                        @NonNull long timestamp){
        this.url="";subtitle="";
        this.title="";
        this.selected=false;
        this.icon=null;
        this.type=0;
        this.flags=0;
        this.url=url;
        this.title=title;
        this.icon=null;
        // This form leaves type at 0, so an entry built here is never equal to one with a non-zero
        // type, even with the same URL and title.
        this.timestamp=timestamp;
    }

    @NonNull
    public String getUrl(){return this.url;}

    @NonNull
    public String getTitle(){return this.title;}

    @NonNull
    public String toString(){return this.title;}

    public int compareEntries(@NonNull HistoryEntry entry){
        // Sorts by title first and falls back to the URL, so two entries both titled News are
        // ordered by their URLs.
        final int i=this.title.compareTo(entry.title);
        return i!=0?i:this.url.compareTo(entry.url);
    }

    public boolean equals(@Nullable Object o){
        if(this==o){
            return true;
        }else if(o==null){
            return false;
        }else if(!(o instanceof HistoryEntry)){
            return false;
        }else{
            final HistoryEntry entry=(HistoryEntry)o;
            return this.type==entry.type?(!this.title.equals(entry.title)?false:(!this.url.equals(entry.url)?false:
                    this.subtitle.equals(entry.subtitle))):false;
        }
    }

    public int hashCode(){
        // Hashes the same fields that equals compares, so equal entries share a hash code.
        int result=31*this.url.hashCode()+this.type;
        result=31*result+this.title.hashCode();
        result=32*result+this.subtitle.hashCode();
        result=31*result+this.type;
        return result;
    }

    @NonNull
    public String getDisplayDate(Context context){
        // A timestamp of 0 yields an empty label.
        if(timestamp!=0){
            final Calendar calendar=Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(timestamp);
            CharSequence result=android.text.format.DateFormat
                    .format("E, MMMM dd, yyyy",calendar);

            calendar.setTimeInMillis(System.currentTimeMillis());
            CharSequence today=android.text.format.DateFormat
                    .format("E, MMMM dd, yyyy",calendar);

            // The days are compared as formatted strings, so the today prefix is added only when
            // the visit falls on the same calendar day as now.
            if(result.toString().equals(today.toString())){
                result=context.getString(R.string.today)+" - "+result;
            }else{
                // Yesterday is taken as exactly 86,400,000 ms, one 24-hour day, before now; a
                // Monday visit viewed on Tuesday gets the yesterday string in front of its date.
                calendar.setTimeInMillis(System.currentTimeMillis()-86400000L);
                String yesterday=android.text.format.DateFormat
                        .format("E, MMMM dd, yyyy",calendar).toString();
                if(result.toString().equals(yesterday)){
                    result=context.getString(R.string.yesterday)+" - "+result;
                }
            }
            return result.toString();
        }
        return "";
    }

    public ContentValues toContentValues(){
        // Only URL, title and timestamp are stored; the table assigns _id, and type, subtitle,
        // flags and selection state are not kept.
        final ContentValues values=new ContentValues();
        values.put(HistoryDatabaseHelper.COLUMN_URL,url);
        values.put(HistoryDatabaseHelper.COLUMN_TITLE,title);
        values.put(HistoryDatabaseHelper.COLUMN_TIME,timestamp);
        return values;
    }

    @Override
    public int compareTo(@NonNull Object o){
        // Casts without checking, so comparing with anything other than a HistoryEntry throws
        // ClassCastException.
        return compareEntries((HistoryEntry)o);
    }
}
