package com.welrabex.videoderbeta.fragments.search.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the HistoryKeyword table. Every public method is synchronized on this instance,
 * so calls through one DAO never overlap. Failures are printed, then reported as false or null
 * rather than thrown.
 */
public class KeywordHistoryDao {

    /**
     * getInstance throws IllegalStateException until HistoryDatabaseHelper.init has run, so
     * HistoryDatabaseHelper.init must run before this DAO is created.
     */
    private HistoryDatabaseHelper dbHelper = HistoryDatabaseHelper.getInstance();

    /**
     * Used to save a Keyword History Entry
     *
     * @param entry - the entry to save
     * @return whether or not the entry was saved successfully
     */
    public synchronized boolean saveEntry(@Nullable KeywordHistoryEntry entry) {
        if (entry == null) {
            return false;
        }

        // Drops any existing row for the same keyword first, so searching again keeps a single row
        // carrying the newest timestamp.
        deleteEntry(entry.getKeyword());

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // insert returns -1 on failure, which maps to false here.
            return db.insert("HistoryKeyword", null, toContentValues(entry)) != -1;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Used to delete a keyword history entry
     *
     * @param keyword - the keyword to delete
     *
     * @return whether or not an entry was deleted
     */
    public synchronized boolean deleteEntry(@Nullable String keyword) {
        if (keyword == null) {
            return false;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // True only when at least one row matched the keyword.
            return db.delete("HistoryKeyword", "keyword = ? ", new String[]{keyword}) >= 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Used to wipe the history database
     */
    public synchronized void clearAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.execSQL("DELETE FROM HistoryKeyword");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to load all the keyword history entries from the database.
     *
     * @return the entire set of keyword history for the user (can be null)
     */
    public synchronized List<KeywordHistoryEntry> loadAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
            Cursor cursor = db.rawQuery("SELECT * FROM HistoryKeyword", new String[0]);

            //Check to see if any entries were loaded
            if (cursor.moveToFirst()) {
                List<KeywordHistoryEntry> keywords = new ArrayList<>();

                do {
                    keywords.add(fromCursor(cursor));

                } while (cursor.moveToNext());

                cursor.close();
                return keywords;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gives null, not an empty list, both when the table is empty and when the query fails.
        return null;
    }

    private ContentValues toContentValues(KeywordHistoryEntry entry) {
        ContentValues values = new ContentValues();

        values.put("keyword", entry.getKeyword());
        values.put("time_stamp", entry.getTimestamp());

        return values;
    }

    private KeywordHistoryEntry fromCursor(Cursor cursor) {
        if (cursor != null) {
            // Columns are looked up by name, so the result does not depend on the column order of
            // SELECT *.
            int keywordCol = cursor.getColumnIndex("keyword");
            int timestampCol = cursor.getColumnIndex("time_stamp");

            String keyword = cursor.getString(keywordCol);
            long timestamp = cursor.getLong(timestampCol);

            return new KeywordHistoryEntry(keyword, timestamp);
        }

        return null;
    }
}
