/*
 * Creates and opens the SQLite file holding AdsInfo, one row per ad identifier, and
 * ImpressionsLog, one row per logged event. Upgrading from any older schema version discards both
 * tables and their data before recreating them.
 */
package com.norderia.ads.fetch.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    protected DatabaseHelper(Context context) {
        // The version number 4 is what triggers onUpgrade on devices holding a database created
        // with a lower number.
        super(context, "example_native_ads_info.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The UNIQUE constraint with ON CONFLICT REPLACE makes a second insert for the same
        // identifier delete the old row and write the new one.
        String createImpressionsTableQuery = "CREATE TABLE AdsInfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "identifier TEXT NOT NULL,"
                + "provider_id INTEGER DEFAULT 0,"
                + "total_impressions INTEGER DEFAULT 0,"
                + "total_clicks INTEGER DEFAULT 0,"
                + "last_impression_made_on_millis INTEGER DEFAULT 0,"
                + "last_click_made_on_millis INTEGER DEFAULT 0,"
                + "UNIQUE (identifier)" + " ON CONFLICT REPLACE"
                + ");";
        database.execSQL(createImpressionsTableQuery);

        String createImpressionLogTableQuery = "CREATE TABLE ImpressionsLog ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "provider_id INTEGER DEFAULT 0,"
                + "total_impressions INTEGER DEFAULT 0"
                + ");";
        database.execSQL(createImpressionLogTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops both tables and recreates them instead of migrating, so every stored record and
        // event is lost on upgrade.
        database.execSQL("DROP TABLE IF EXISTS AdsInfo");
        database.execSQL("DROP TABLE IF EXISTS ImpressionsLog");
        onCreate(database);
    }
}
