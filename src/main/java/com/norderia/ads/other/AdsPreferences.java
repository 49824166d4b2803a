/*
 * Keeps ad-scheduling state in one private SharedPreferences file: a sleep deadline for each
 * placement, a failure timestamp keyed by response and priority, a last-shown timestamp and a
 * running counter. Building an instance also empties the older preference files named in
 * LegacyPrefNames. Every write goes through apply(), so later reads in this process see the new
 * value at once while the disk write finishes in the background. isPlacementSleeping removes a
 * sleep entry when it finds that the entry has expired.
 */
package com.norderia.ads.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;

public class AdsPreferences {

    @NonNull private final SharedPreferences prefs;

    public AdsPreferences(@NonNull Context context) {
        prefs = context.getSharedPreferences("com.norderia.ads.prefs", Context.MODE_PRIVATE);
        // Runs on every construction, so the older files are cleared each time an instance is
        // made, not only once.
        clearLegacyPrefs(context);
    }

    private void clearLegacyPrefs(Context context) {
        for (String name : LegacyPrefNames.legacyPrefNames) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    public void setPlacementSleep(long duration, int adPlacement) {
        // Stores an absolute deadline rather than the duration. For example, a duration of 60000
        // called at time T stores T+60000.
        prefs.edit().putLong(sleepKey(adPlacement), System.currentTimeMillis() + duration).apply();
    }

    public boolean isPlacementSleeping(int adPlacement) {
        long timeToResume = prefs.getLong(sleepKey(adPlacement), 0L);
        // 0 is both the default and "no entry". A deadline already in the past is deleted here, so
        // expired keys do not build up.
        if (timeToResume != 0L) {
            if (timeToResume > System.currentTimeMillis()) {
                return true;
            } else {
                prefs.edit().remove(sleepKey(adPlacement)).apply();
            }
        }
        return false;
    }

    private String sleepKey(int adPlacement) {
        return "sleep_placement_for" + String.valueOf(adPlacement);
    }

    public long getLastNotWorkedTime(AdResponse response, AdInfo adInfo){
        return prefs.getLong(lastNotWorkedKey(response, adInfo), 0L);
    }

    private static String lastNotWorkedKey(AdResponse response, AdInfo adInfo) {
        // If the response is not enabled, the request id is left out, giving keys such as
        // "provider_last_not_worked_on-3". These keys are shared by every response with that
        // priority.
        return "provider_last_not_worked_on" + (response.isEnabled() ? String.valueOf(response.getRequestId()) : "") +
                "-" + String.valueOf(adInfo.getPriority());
    }

    public void setLastNotWorkedTime(AdResponse response, AdInfo adInfo, long time){
        // A time of 0 removes the key instead of storing it, which matches the 0 default that
        // getLastNotWorkedTime returns.
        if(time == 0){
            prefs.edit().remove(lastNotWorkedKey(response, adInfo)).apply();
        }else {
            prefs.edit().putLong(lastNotWorkedKey(response, adInfo), time).apply();
        }
    }

    public long getLastShownTime(){
        return prefs.getLong("k_l_n_v_a_i_m_o", 0L);
    }

    public void setLastShownTime(long time){
        prefs.edit().putLong("k_l_n_v_a_i_m_o", time).apply();
    }

    public void clearCounter(){
        prefs.edit().remove("k_n_v_n_a_i_c_s_l_v_a_i").apply();
    }

    public void incrementCounter(){
        int counter = prefs.getInt("k_n_v_n_a_i_c_s_l_v_a_i", 0);
        prefs.edit().putInt("k_n_v_n_a_i_c_s_l_v_a_i", ++counter).apply();
    }

    public int getCounter(){
        return prefs.getInt("k_n_v_n_a_i_c_s_l_v_a_i", 0);
    }

    /**
     * Names of the preference files that clearLegacyPrefs empties.
     */
    interface LegacyPrefNames {
        String[] legacyPrefNames = {"NorderiaNativeAdsHelperPrefs", "GlennioNativeAdsHelperPrefsV2"};
    }

}
