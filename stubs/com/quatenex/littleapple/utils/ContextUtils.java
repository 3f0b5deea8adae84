// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Context helpers.
 */
public class ContextUtils {

    private ContextUtils() {
    }

    /**
     * True when the device has an active, connected network.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
