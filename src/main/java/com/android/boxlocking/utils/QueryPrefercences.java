/*
 * Saves and loads a failure timestamp in the app's default SharedPreferences, which are kept apart
 * from the private preference file BoxStatusUtils uses.
 */
package com.android.boxlocking.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class QueryPrefercences {

    private static final String PREF_FAILURE_TIMESTAMP = "failure_timestamp";

    /**
     * Returns -1 when no timestamp has been stored.
     */
    public static long getFailureTimestamp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_FAILURE_TIMESTAMP, -1);
    }

    public static void setFailureTimestamp(Context context, long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_FAILURE_TIMESTAMP, timestamp)
                .apply();
    }
}
