/*
 * Makes sure the shared CacheDatabaseHelper is initialized, passing it the application context
 * rather than the caller's context.
 */
package minelio.norderia.com.internal.api.yt_api;

import android.content.Context;

import minelio.norderia.com.internal.libs.cacher.CacheDatabaseHelper;

import org.json.JSONObject;

public class YtApi {
    public static JSONObject prepareCache(Context context, int index, JSONObject jsonObject) {
        // The isInitialized check keeps repeated calls from initializing the helper again.
        if (!CacheDatabaseHelper.isInitialized()) {
            CacheDatabaseHelper.init(context.getApplicationContext());
        }
        return null;
    }
}
