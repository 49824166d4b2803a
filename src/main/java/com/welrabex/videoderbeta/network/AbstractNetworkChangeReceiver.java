/*
 * Turns each connectivity broadcast into one yes-or-no call on the subclass, reading the system's
 * active network at the moment the broadcast arrives.
 */
package com.welrabex.videoderbeta.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for connectivity changes; tells the subclass whether a network is now connected.
 */
public abstract class AbstractNetworkChangeReceiver extends BroadcastReceiver {

    public abstract void onConnectivityChanged(boolean isConnected);

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        onConnectivityChanged(info != null && info.isConnected());
    }
}
