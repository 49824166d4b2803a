/*
 * Reads and writes values in the app's default SharedPreferences. Boolean flags are namespaced by
 * prefixing each key, so getFlag and setFlag address the same stored entry.
 */
package minelio.norderia.com.internal.api.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {
    private static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getFlag(Context context, String key){
        return getPreferences(context).getBoolean(flagKey(key), false);
    }

    private static String flagKey(String key){
        return "IE_STORAGE_BASE_KEY." + key;
    }

    public static void setFlag(Context context, String key, boolean flag){
        // commit writes synchronously, so a following getFlag sees the new value; its boolean
        // result is ignored.
        getPreferences(context).edit().putBoolean(flagKey(key), flag).commit();
    }

    public static int getTotalDownloads(Context context){
        return getPreferences(context).getInt("key_total_downloads_new", 0);
    }
}
