/*
 * Reads and writes cache entries in one table of the shared cache database, chosen at
 * construction: general by default, elite on request. Writes go through insert, which skips keys
 * matching the shared blockedKeywords list and stamps the current time. Reads go through getItem,
 * which deletes and hides entries whose time has run out. The async variants wrap insert and
 * getItem in an AsyncOperation and report through a callback. Every constructor calls
 * CacheDatabaseHelper.getInstance, so the helper must be initialized first.
 */
package minelio.norderia.com.internal.libs.cacher;

import android.content.ContentValues;
import android.database.Cursor;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;
import java.util.List;

public class CacheStore
    {
    /**
     * Static, so the list applies to every store and to both tables.
     */
    public static List<String> blockedKeywords = new ArrayList<>();
    private String tableName;
    CacheDatabaseHelper database;

    public CacheStore()
        {
        this.database = CacheDatabaseHelper.getInstance();
        this.tableName = CacheDatabaseHelper.TABLE_GENERAL;
        }

    public CacheStore(boolean isEliteCache)
        {
        this.tableName = isEliteCache ? CacheDatabaseHelper.TABLE_ELITE : CacheDatabaseHelper.TABLE_GENERAL;
        this.database = CacheDatabaseHelper.getInstance();
        }

    private static boolean isBlocked(String key)
        {
        // A key is blocked when it contains a listed keyword or a keyword contains it. With "user"
        // listed, both "user_42" and "us" are blocked.
        for (int i = 0; i < blockedKeywords.size(); i++)
            {
            String blocked = blockedKeywords.get(i);
            if (key.contains(blocked) || blocked.contains(key))
                {
                return true;
                }
            }
        return false;
        }

    public synchronized boolean insert(CachedItem data)
        {
        try
            {
            // Blocked keys are not written and report false, the same result as a failed write.
            if (isBlocked(data.getKey())) return false;
            // SQLiteDatabase.insert returns -1 on failure, such as a null blob hitting the NOT
            // NULL column. An existing key does not fail here; the table's conflict rule replaces
            // it.
            return database.getWritableDatabase().insert(tableName, null, toContentValues(data)) != -1L;
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        return false;
        }

    @SuppressWarnings("unchecked")
    public void insertAsync(CachedItem data, AsyncOperation.ResponseCallback<Boolean> callback)
        {
        // The item travels as the operation's argument, the background step calls the synchronized
        // insert, and the Boolean result reaches callback.
        AsyncOperation<CachedItem, Boolean> operation = new AsyncOperation<CachedItem, Boolean>(null, data)
            {
            @Override
            protected Boolean runInBackground()
                {
                return runInsert();
                }

            protected Boolean runInsert()
                {
                return CacheStore.this.insert(arg);
                }
            };
        operation.setCallback(callback);
        operation.execute();
        }


    public synchronized CachedItem getItem(String key)
        {
        CachedItem item = null;
        Cursor cursor = null;
        try
            {
            cursor = database.getWritableDatabase().rawQuery("SELECT * FROM " + tableName + " WHERE " + CacheDatabaseHelper.COL_KEY + " = ? ", new String[]{key});
            // Keys are unique per table, so at most one row can match; when no row matches, item
            // stays null.
            if (cursor.moveToFirst())
                {
                item = new CachedItem(cursor);
                }
            // expired data not accessible
            if (item != null && item.isExpired())
                {
                // An expired entry is removed the first time it is asked for, not only by
                // removeExpired.
                remove(key);
                item = null;
                }
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        finally
            {
            AppUtils.closeQuietly(cursor);
            }
        return item;
        }

    @SuppressWarnings("unchecked")
    public synchronized void getItemAsync(String key, AsyncOperation.ResponseCallback<CachedItem> callback)
        {
        AsyncOperation<String, CachedItem> operation = new AsyncOperation<String, CachedItem>(null, key)
            {
            @Override
            protected CachedItem runInBackground()
                {
                return runGet();
                }

            protected CachedItem runGet()
                {
                return CacheStore.this.getItem(arg);
                }
            };
        operation.setCallback(callback);
        operation.execute();
        }

    public synchronized boolean remove(String key)
        {
        try
            {
            return database.getWritableDatabase().delete(tableName, CacheDatabaseHelper.COL_KEY + " = ? ", new String[]{key}) >= 1;
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        return false;
        }

    public synchronized void removeExpired()
        {
        List<String> keys = new ArrayList<>();
        CachedItem item;
        Cursor cursor = null;
        try
            {
            // Loads every row and checks expiry in Java, because the expiry rule lives in
            // CachedItem.isExpired.
            cursor = database.getWritableDatabase().rawQuery("SELECT * FROM " + tableName, new String[0]);

            if (cursor.moveToFirst())
                {
                do
                    {
                    item = new CachedItem(cursor);
                    if (item.isExpired())
                        {
                        keys.add(item.getKey());
                        }
                    } while (cursor.moveToNext());
                }
            cursor.close();
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        finally
            {
            AppUtils.closeQuietly(cursor);
            }
        // Deletes only after the cursor has been closed, one key at a time through remove.
        if (keys.size() > 0)
            {
            for (String key : keys)
                {
                remove(key);
                }
            }
        }

    public synchronized boolean removeByKeyPattern(String keyPattern)
        {
        try
            {
            // The pattern is wrapped in % wildcards, so this deletes every key containing it; any
            // % or _ inside keyPattern still acts as a LIKE wildcard. For example, "feed" removes
            // "feed_1" and "home_feed".
            return database.getWritableDatabase().delete(tableName, CacheDatabaseHelper.COL_KEY + " LIKE ?", new String[]{"%" + keyPattern + "%"}) >= 1;
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        return false;
        }

    public boolean clear()
        {
        try
            {
            // Empties the table without dropping it, and returns true even when there was nothing
            // to delete.
            database.getWritableDatabase().execSQL("delete from " + tableName);
            return true;
            }
        catch (Exception e)
            {
            e.printStackTrace();
            return false;
            }
        }

    private ContentValues toContentValues(CachedItem item)
        {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CacheDatabaseHelper.COL_KEY, item.getKey());
        contentValues.put(CacheDatabaseHelper.COL_BLOB, item.getBlob());
        contentValues.put(CacheDatabaseHelper.COL_VALID_DURATION, item.getValidDuration());
        // The stored creation time is the moment of insertion, not the item's own createTimestamp,
        // so re-inserting a key restarts its validity period.
        contentValues.put(CacheDatabaseHelper.COL_CREATE_TIMESTAMP, System.currentTimeMillis());
        return contentValues;
        }
    }
