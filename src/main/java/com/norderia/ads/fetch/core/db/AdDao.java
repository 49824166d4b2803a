/*
 * Stores per-ad statistics and a log of impression times in the SQLite tables defined by
 * DatabaseHelper. It reads them back by identifier or by provider within a time window, and
 * removes stale rows. Writes and most reads hold the DAO's lock, and every database error is
 * caught, printed and turned into false, null or an empty list. The async variants simply run the
 * matching synchronous save on a new thread.
 */
package com.norderia.ads.fetch.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AdDao {

    private DatabaseHelper helper;

    public AdDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Starts a new thread on every call and discards the insert's result, so the caller cannot
     * learn whether the save worked.
     */
    public void saveAdInfoAsync(final AdRecord info) {
        new Thread() {
            @Override
            public void run() {
                saveAdInfo(info);
            }
        }.start();
    }

    public void saveImpressionAsync(final ImpressionEvent impressionEvent) {
        new Thread() {
            @Override
            public void run() {
                saveImpression(impressionEvent);
            }
        }.start();
    }

    /**
     * Because AdsInfo's identifier column is UNIQUE with ON CONFLICT REPLACE, saving an identifier
     * that already exists replaces its row, so this acts as an insert-or-update.
     */
    public synchronized boolean saveAdInfo(AdRecord info) {
        boolean res = false;
        if (info != null) {
            try {
                // SQLiteDatabase.insert returns -1 on failure, so res is true only when a row was
                // written.
                res = true && helper.getWritableDatabase().insert("AdsInfo", null, toContentValues(info)) != -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public synchronized boolean saveImpression(ImpressionEvent impressionEvent) {
        boolean res = false;
        if (impressionEvent != null) {
            try {
                res = true && helper.getWritableDatabase().insert("ImpressionsLog", null, toContentValues(impressionEvent)) != -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Nullable
    public synchronized AdRecord getAdInfo(String identifier, long days) {
        AdRecord res = null;
        if (identifier != null) {
            long timeMillis = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
            try {
                String[] args = {identifier, String.valueOf(timeMillis)};
                Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM AdsInfo WHERE identifier = ? " + " AND last_impression_made_on_millis > ?", args);
                // Only the first row is read; the unique identifier allows at most one match
                // anyway.
                if (cursor.moveToFirst()) {
                    res = cursorToAdInfo(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * millis is a window length, not a timestamp: with millis = 3,600,000 this returns that
     * provider's events logged in the last hour. The total_impressions column holds each event's
     * time, as written by toContentValues below.
     */
    public List<ImpressionEvent> getImpressions(int providerId, long millis) {
        List<ImpressionEvent> events =new ArrayList<>();
        try {
            String args = "provider_id = " + String.valueOf(providerId) + " AND total_impressions >=  " + String.valueOf(System.currentTimeMillis() - millis);
            Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM ImpressionsLog WHERE " + args, new String[]{});
            if (cursor.moveToFirst()) {
                do {
                ImpressionEvent event = cursorToImpression(cursor);
                if (event!=null) {
                    events.add(event);
                }
                }while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Removes rows whose last impression is at or before the cutoff, the complement of what
     * getAdInfo accepts for the same days.
     */
    public synchronized void deleteAdInfoOlderThan(long days) {
        long timeMillis = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
        try {
            String query = "DELETE FROM AdsInfo WHERE last_impression_made_on_millis <= " + timeMillis;
            helper.getWritableDatabase().execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares against total_impressions because that column stores each event's timestamp.
     */
    public synchronized void deleteImpressionsOlderThan(long days) {
        long timeMillis = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
        try {
            String query = "DELETE FROM ImpressionsLog WHERE total_impressions <= " + timeMillis;
            helper.getWritableDatabase().execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ContentValues toContentValues(AdRecord object) {
        ContentValues values = new ContentValues();
        values.put("identifier", object.getIdentifier());
        values.put("provider_id", object.getProviderId());
        values.put("last_click_made_on_millis", object.getLastClickMillis());
        values.put("last_impression_made_on_millis", object.getLastImpressionMillis());
        values.put("total_clicks", object.getTotalClicks());
        values.put("total_impressions", object.getTotalImpressions());
        return values;
    }

    private AdRecord cursorToAdInfo(Cursor cursor) {
        if (cursor != null) {
            String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
            int providerId = cursor.getInt(cursor.getColumnIndex("provider_id"));
            long lastClickMillis = cursor.getLong(cursor.getColumnIndex("last_click_made_on_millis"));
            long lastImpressionMillis = cursor.getLong(cursor.getColumnIndex("last_impression_made_on_millis"));
            int totalClicks = cursor.getInt(cursor.getColumnIndex("total_clicks"));
            int totalImpressions = cursor.getInt(cursor.getColumnIndex("total_impressions"));
            // The constructor takes the impression time before the click time, so these two
            // arguments are in the order the constructor expects.
            return new AdRecord(identifier, providerId, lastImpressionMillis, lastClickMillis, totalClicks, totalImpressions);
        }
        return null;
    }

    private ContentValues toContentValues(ImpressionEvent impressionEvent) {
        ContentValues values = new ContentValues();
        values.put("provider_id", impressionEvent.getProviderId());
        // The event's time is stored in the column named total_impressions, which getImpressions
        // and deleteImpressionsOlderThan then filter on.
        values.put("total_impressions", impressionEvent.getTimeMillis());
        return values;
    }

    private ImpressionEvent cursorToImpression(Cursor cursor) {
        if (cursor != null) {
            int providerId = cursor.getInt(cursor.getColumnIndex("provider_id"));
            long totalImpressions = cursor.getLong(cursor.getColumnIndex("total_impressions"));
            return new ImpressionEvent(providerId, totalImpressions);
        }
        return null;
    }
}
