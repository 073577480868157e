/*
 * A static network check that reaches the system connectivity service through the application
 * context, so callers need no Context of their own.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityUtil {

    private ConnectivityUtil() {
    }

    // Whether the device has a connected network right now.
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
