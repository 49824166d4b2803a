/*
 * Holds the allowed ConnectivityManager network types. isConnected passes when Wi-Fi is allowed
 * and Utils.NetworkUtils.isNetworkAvailable returns true, or when isNetworkOfType reports any
 * listed type.
 */
package com.telvatec.main;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

public class NetworkTypeFilter {

    ArrayList<Integer> networkTypes = new ArrayList<>();

    public NetworkTypeFilter(int networkType) {
        this.networkTypes.add(networkType);
    }

    boolean isConnected(Context context) {
        if (networkTypes.contains(ConnectivityManager.TYPE_WIFI) && Utils.NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        for (Integer networkType : networkTypes) {
            if (Utils.NetworkUtils.isNetworkOfType(context, networkType)) {
                return true;
            }
        }
        return false;
    }

}
