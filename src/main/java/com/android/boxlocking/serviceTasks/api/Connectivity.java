/*
 * Returns the active network's type name from ConnectivityManager, such as WIFI or ETHERNET, or an
 * empty string when no network is active.
 */
package com.android.boxlocking.serviceTasks.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    public static String getNetworkClass(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo == null ? "" : networkInfo.getTypeName();
    }
}
