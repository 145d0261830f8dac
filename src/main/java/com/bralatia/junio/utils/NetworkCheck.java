/*
 * Reports whether the device has an active network that is connected. A missing
 * ConnectivityManager or no active network counts as offline.
 */
package com.bralatia.junio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The same check under a second name.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnect(context);
    }
}
