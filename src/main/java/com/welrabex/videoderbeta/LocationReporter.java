package com.welrabex.videoderbeta;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.d;
import com.google.android.gms.location.e;

/**
 * Writes the device location to AppPreferences after the API client connects.
 */
public class LocationReporter implements d.b_2, d.c_2 {
    private d apiClient;

    public LocationReporter(Context context) {
        // Without the location feature, apiClient stays null and every method below does nothing.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            apiClient = new d.a_2(context).a((com.google.android.gms.common.api.a_2) e.a).a((d.b_2) this).a((d.c_2) this).b();
            apiClient.b();
        }
    }

    // Connects the location API client.
    public void applyBottomPadding() {
        if (apiClient != null) {
            apiClient.b();
        }
    }

    // Disconnects the location API client.
    public void getFileName() {
        if (apiClient != null) {
            apiClient.c();
        }
    }

    @Override
    public void a(@Nullable Bundle bundle) {
        if (apiClient != null) {
            Location location = e.b.a(apiClient);
            // A null location leaves the stored value unchanged.
            if (location != null) {
                // Stored as "latitude,longitude", for example "12.5,-3.25".
                AppPreferences.setDeviceLocation(location.getLatitude() + "," + location.getLongitude());
            }
        }
    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(@NonNull ConnectionResult connectionResult) {

    }
}
