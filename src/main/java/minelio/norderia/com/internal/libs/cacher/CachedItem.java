/*
 * Holds one cache entry, made of a key, a byte payload, a creation time and a validity period, and
 * moves it between database rows, Parcels and callers. isExpired measures age from the creation
 * time read back from the database.
 */
package minelio.norderia.com.internal.libs.cacher;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class CachedItem implements Parcelable
    {
    private String key;
    private byte[] blob;
    private long createTimestamp;
    /**
     * Milliseconds; -1 means the entry never expires.
     */
    private long validDuration;

    public CachedItem(String key, byte[] blob, long validDuration)
        {
        this.key = key;
        this.blob = blob;
        this.validDuration = validDuration;
        }

    public CachedItem(String key, String blob, long validDuration)
        {
        // getBytes uses the platform default charset, which is the same one getBlobAsString
        // decodes with.
        this(key, blob.getBytes(), validDuration);
        }

    public CachedItem(String key, String blob)
        {
        this(key, blob.getBytes(), -1);
        }

    /**
     * Reads the row the cursor is positioned on by column name, so the query must select all four
     * columns, as SELECT * does.
     */
    public CachedItem(Cursor cursor)
        {
        key = cursor.getString(cursor.getColumnIndex(CacheDatabaseHelper.COL_KEY));
        blob = cursor.getBlob(cursor.getColumnIndex(CacheDatabaseHelper.COL_BLOB));
        createTimestamp = cursor.getLong(cursor.getColumnIndex(CacheDatabaseHelper.COL_CREATE_TIMESTAMP));
        validDuration = cursor.getLong(cursor.getColumnIndex(CacheDatabaseHelper.COL_VALID_DURATION));
        }

    protected CachedItem(Parcel in)
        {
        // Fields are read in the same order writeToParcel writes them; changing one order without
        // the other corrupts the item.
        key = in.readString();
        blob = in.createByteArray();
        createTimestamp = in.readLong();
        validDuration = in.readLong();
        }

    public static final Creator<CachedItem> CREATOR = new Creator<CachedItem>()
        {
        @Override
        public CachedItem createFromParcel(Parcel in)
            {
            return new CachedItem(in);
            }

        @Override
        public CachedItem[] newArray(int size)
            {
            return new CachedItem[size];
            }
        };

    public boolean isExpired()
        {
        if (validDuration == -1) return false;
        // The check is strictly greater: an item created at 1000 with duration 500 is still valid
        // at 1500 and expired at 1501.
        return System.currentTimeMillis() - createTimestamp > validDuration;
        }

    public String getKey()
        {
        return key;
        }

    public byte[] getBlob()
        {
        return blob;
        }

    public String getBlobAsString()
        {
        return new String(blob);
        }

    public long getValidDuration()
        {
        return validDuration;
        }

    @Override
    public void writeToParcel(Parcel dest, int flags)
        {
        dest.writeString(key);
        dest.writeByteArray(blob);
        dest.writeLong(createTimestamp);
        dest.writeLong(validDuration);
        }

    @Override
    public int describeContents()
        {
        return 0;
        }
    }
