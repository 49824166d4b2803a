/*
 * Reads and changes album artwork and album or artist names through the platform media content
 * provider. Writing by album id first streams the bytes into the provider's albumart URI for that
 * id. If that URI can't be opened, it saves the image as a timestamp-named file under a hidden
 * external-storage folder and inserts an albumart row pointing at that file. The name-based
 * overloads first resolve an album id with getAlbumId and return false when it yields -1. The list
 * queries return null on any exception, so callers must tell null apart from an empty list.
 */
package com.welrabex.videoderbeta.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import android_file.io.LocalFile;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlbumArtUtils {
    public static boolean writeAlbumArt(Context context, long albumId, byte[] imageData) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        ContentResolver resolver = context.getContentResolver();

        try {
            // A FileNotFoundException from opening this stream goes to writeAlbumArtFile; any
            // other exception, including one from write or close, returns false.
            OutputStream os = resolver.openOutputStream(uri);
            try {
                os.write(imageData);
            } finally {
                os.close();
            }
        } catch (FileNotFoundException exc) {
            exc.printStackTrace();
            return writeAlbumArtFile(context, albumId, imageData);
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Fallback writer that returns true only when the image was written and the provider accepted
     * the new row; otherwise it deletes the file it created.
     */
    private static boolean writeAlbumArtFile(Context context, long albumId, byte[] imageData) {

        boolean result = false;

        String path = Environment.getExternalStorageDirectory() + "/.albumthumbs/";
        try {
            // A mkdirs failure is only logged; if the folder is still missing, createNewFile below
            // throws and the outer catch turns that into false.
            new LocalFile(path).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is named after the current time in milliseconds, so two writes in the same
        // millisecond share one file name.
        LocalFile file = new LocalFile(path, String.valueOf(System.currentTimeMillis()));
        try {
            file.delete();
            file.createNewFile();

            // An unwritable file leaves result false, which deletes the file at the end.
            if (file.canWrite()) {
                OutputStream outputStream = file.openOutputStream(false);
                try {
                    outputStream.write(imageData);
                } finally {
                    outputStream.close();
                }

                ContentValues values = new ContentValues();

                // The row links the stored file path to the album id; a null URI from insert means
                // the provider refused the row.
                values.put(MediaStore.MediaColumns.DATA, file.getPath());
                values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId);

                Uri insertUri = Uri.parse("content://media/external/audio/albumart");
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(insertUri, values);
                if (uri != null) {
                    result = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Removes the file on every failure path, so no image is left without a row.
        if (!result) {
            file.delete();
        }
        return result;
    }

    /**
     * Returns true whenever the delete call doesn't throw, even if no row matched the id.
     */
    public static boolean deleteAlbumArt(Context context, long albumId) {
        Uri localUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        ContentResolver localContentResolver = context.getContentResolver();

        try {
            localContentResolver.delete(localUri, null, null);
            return true;
        } catch (Exception localException) {
            localException.printStackTrace();
            return false;
        }
    }

    public static boolean writeAlbumArt(Context context, String album, byte[] imageData) {
        long albumId = getAlbumId(context, album);
        // When no album matches the name, this returns false without touching the artwork.
        if (albumId != -1) {
            return writeAlbumArt(context, albumId, imageData);
        }
        return false;
    }

    public static boolean deleteAlbumArt(Context context, String album) {
        long albumId = getAlbumId(context, album);
        if (albumId != -1) {
            return deleteAlbumArt(context, albumId);
        }
        return false;
    }

    /**
     * Returns the _ID of the first album row whose name matches, or -1 when nothing matches, the
     * cursor is null or the query throws.
     */
    public static long getAlbumId(Context context, String album) {
        Cursor cursor = null;
        try {
            String[] mCursorCols = new String[]{MediaStore.Audio.AudioColumns._ID,};
            String where = MediaStore.Audio.AlbumColumns.ALBUM + " =? OR " + MediaStore.Audio.AlbumColumns.ALBUM + " =? ";
            // Matches the name both as given and wrapped in single quotes; for example, Blue
            // matches an album stored as Blue or as 'Blue'.
            String args[] = new String[]{"'" + album + "'", album};
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, mCursorCols, where, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * Collects every non-empty album name. With exludeUnknown set, it drops names containing the
     * lowercase text unknown and then removes duplicates; without it, duplicates are kept.
     */
    public static List<String> getAlbumNames(Context context, boolean exludeUnknown) {
        Cursor cursor = null;
        try {
            String[] mCursorCols = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM};
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, mCursorCols, null, null, null);
            List<String> albumNames = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    if (!TextUtils.isEmpty(album)) {
                        albumNames.add(album);
                    }
                } while (cursor.moveToNext());
            }
            if (exludeUnknown && albumNames.size() > 0) {
                Iterator<String> iterator = albumNames.iterator();
                while (iterator.hasNext()) {
                    // The check is case-sensitive, so a name like Unknown Album stays in the list.
                    if (iterator.next().contains("unknown")) {
                        iterator.remove();
                    }
                }
                removeDuplicates(albumNames);
            }
            return albumNames;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only after an exception, because the try block otherwise returns the list.
        return null;
    }

    /**
     * Rebuilds the list from a HashSet, so the result follows hash order rather than cursor order.
     */
    private static void removeDuplicates(List<String> array) {
        Set<String> set = new HashSet<String>();
        set.addAll(array);
        array.clear();
        array.addAll(set);
    }


    /**
     * Runs the same steps as getAlbumNames, applied to the artists table and its ARTIST column.
     */
    public static List<String> getArtistNames(Context context, boolean exludeUnknown) {
        Cursor cursor = null;
        try {
            String[] mCursorCols = new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
            cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, mCursorCols, null, null, null);
            List<String> artistNames = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                    if (!TextUtils.isEmpty(artist)) {
                        artistNames.add(artist);
                    }
                } while (cursor.moveToNext());
            }
            if (exludeUnknown && artistNames.size() > 0) {
                Iterator<String> iterator = artistNames.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().contains("unknown")) {
                        iterator.remove();
                    }
                }
                removeDuplicates(artistNames);
            }
            return artistNames;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

}
