/*
 * Reports whether the device has a connected network by reading the active network from the system
 * connectivity service, using the context AppContextHolder returns.
 */
package com.welnozo.openim.android.foundation.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnozo.openim.android.foundation.AppContextHolder;

public class NetworkUtils {

    /**
     * True when the device has a connected active network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service, the device counts as offline instead of raising an
        // error.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false, and so does a network that is not yet connected.
        return info != null && info.isConnected();
    }
}
