/*
 * On devices that have the location feature, builds a GoogleApiClient for LocationServices and
 * connects it during construction. Once connected, the last known location is saved to
 * AppPreferences as a "latitude,longitude" string. Without the feature, apiClient stays null and
 * every method does nothing. Suspension and connection failure are ignored, so a failed connection
 * simply leaves the stored location unchanged.
 */
package com.welrabex.videoderbeta;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationReporter implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;

    /**
     * The client connects during construction, so connect() is only needed after a disconnect().
     */
    public LocationReporter(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            apiClient.connect();
        }
    }

    // Connects the location API client.
    public void connect() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    // Disconnects the location API client.
    public void disconnect() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (apiClient != null) {
            // getLastLocation can return null when no fix is cached; the earlier stored value is
            // then kept. A latitude of 12.5 and a longitude of 77.25 are stored as "12.5,77.25".
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (location != null) {
                AppPreferences.setDeviceLocation(location.getLatitude() + "," + location.getLongitude());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
