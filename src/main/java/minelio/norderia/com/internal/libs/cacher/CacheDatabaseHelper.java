/*
 * Owns the single SQLite database behind the cache, which holds two tables with the same layout,
 * and hands it out through one process-wide instance. init must run before getInstance, which
 * throws otherwise. reset closes the current helper and builds a new one from the given context.
 */
package minelio.norderia.com.internal.libs.cacher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CacheDatabaseHelper extends SQLiteOpenHelper
    {

    public static final String DATABASE_NAME = "cacher.db";


    public static final String COL_KEY = "key";
    public static final String COL_BLOB = "blob";
    public static final String COL_CREATE_TIMESTAMP = "create_timestamp";
    public static final String COL_VALID_DURATION = "valid_duration";

    /**
     * Both tables share one schema, and each CacheStore picks one of them when it is built.
     */
    public static final String TABLE_GENERAL = "general_cache";
    public static final String TABLE_ELITE = "elite_cache";

    private static CacheDatabaseHelper instance;

    private CacheDatabaseHelper(Context context)
        {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade, which
        // discards all cached rows.
        super(context, DATABASE_NAME, null, 1);
        }

    /**
     * The UNIQUE clause with ON CONFLICT REPLACE means inserting an existing key deletes the old
     * row and stores the new one, so each key has at most one row per table.
     */
    private static final String SQL_CREATE_ENTRIES(String tableName)
        {
        return "CREATE TABLE " + tableName + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_KEY + " TEXT NOT NULL,"
                + COL_BLOB + " BLOB NOT NULL,"
                + COL_CREATE_TIMESTAMP + " INTEGER NOT NULL,"
                + COL_VALID_DURATION + " INTEGER NOT NULL,"
                + "UNIQUE (" + COL_KEY + ") ON CONFLICT REPLACE)";
        }

    private static final String SQL_DROP_TABLE(String tableName)
        {
        return "DROP TABLE IF EXISTS " + tableName;
        }

    public static synchronized CacheDatabaseHelper getInstance()
        {
        if (instance == null)
            {
            throw new NullPointerException("CacherDatabaseHelper should be init before use");
            }
        return instance;
        }

    public static synchronized void init(Context context)
        {
        // Replaces any existing instance without closing it; reset closes the old one first.
        instance = new CacheDatabaseHelper(context);
        }

    public static boolean isInitialized()
        {
        return instance != null;
        }

    public static void reset(Context context)
        {
        try
            {
            if (instance != null)
                {
                instance.close();
                }
            instance = null;
            init(context);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            // If closing or rebuilding fails, the helper is left uninitialized, so getInstance
            // throws until init succeeds.
            instance = null;
            }
        }

    @Override
    public void onCreate(SQLiteDatabase db)
        {
        // SQLiteOpenHelper runs this only when the database file is first created.
        db.execSQL(SQL_CREATE_ENTRIES(TABLE_GENERAL));
        db.execSQL(SQL_CREATE_ENTRIES(TABLE_ELITE));
        }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        db.execSQL(SQL_DROP_TABLE(TABLE_GENERAL));
        db.execSQL(SQL_DROP_TABLE(TABLE_ELITE));
        onCreate(db);
        }
    }
