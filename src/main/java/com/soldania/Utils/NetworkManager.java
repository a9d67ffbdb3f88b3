/*
 * Checks connectivity on demand through ConnectivityManager's active network and runs the given
 * callback only when there is no such network or it is not connected; nothing happens when a
 * connection exists.
 */
package com.soldania.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Runs the callback when a check finds no connected network.
 */
public class NetworkManager {
    private final Context context;
    private final OnInternetConnectionLostCallback callback;

    public NetworkManager(Context context, OnInternetConnectionLostCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void checkInternetConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the check
        // below treats as a lost connection.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            callback.run();
        }
    }

    public interface OnInternetConnectionLostCallback {
        void run();
    }
}
