/* Stand-in for Google Play services' advertising id client (com.google.android.gms.ads.identifier, play-services-ads-identifier); the served 17.0.0 is AndroidX era. As a device-id source it answers an id derived from Settings.Secure.ANDROID_ID, or else a random UUID kept in preferences. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "advertising_id";
    private static final String KEY_ID = "id";

    /**
     * The same device gives the same id on every call.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && androidId.length() > 0) {
            return new Info(UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString(), false);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
