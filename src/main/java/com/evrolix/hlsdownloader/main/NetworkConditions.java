/*
 * Decides whether the current network is usable for a download. The constructor stores one network
 * type, and isConnected checks it through Utils.NetworkUtils.
 */
package com.evrolix.hlsdownloader.main;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

public class NetworkConditions {

    ArrayList<Integer> networkTypes = new ArrayList<>();

    public NetworkConditions(int networkType) {
        this.networkTypes.add(networkType);
    }

    boolean isConnected(Context context) {
        // With Wi-Fi among the types, any available network passes; otherwise each stored type
        // must be allowed by isNetworkAllowed.
        if (networkTypes.contains(ConnectivityManager.TYPE_WIFI))
            if (Utils.NetworkUtils.isNetworkAvailable(context))
                return true;
        for (Integer networkType : networkTypes) {
            if (Utils.NetworkUtils.isNetworkAllowed(context, networkType)) {
                return true;
            }
        }
        return false;
    }
}
