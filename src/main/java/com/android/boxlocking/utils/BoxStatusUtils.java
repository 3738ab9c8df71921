/*
 * Reads and writes a "locked" flag held in a kernel key store through sysfs files, and mirrors it
 * into a global setting when writing. Each key access first writes the key name to the name file,
 * then reads or writes the value file, so the two steps must stay in that order. Two plain status
 * ints are kept in memory, and a timestamp is kept in a private SharedPreferences file. Installed
 * package names, one package's version and a network interface's MAC address are read from
 * PackageManager and sysfs.
 */
package com.android.boxlocking.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BoxStatusUtils {
    // Key storage is accessed through the aml_keys driver when present, otherwise through unifykeys
    private static final boolean USES_AML_KEYS =  new File("/sys/class/aml_keys/aml_keys").exists();
    /**
     * All three paths are fixed once, at class load, from the single existence check above, so
     * they always point into the same driver.
     */
    private static final File KEY_NAME_PATH = USES_AML_KEYS ? new File("/sys/class/aml_keys/aml_keys/key_name"): new File("/sys/class/unifykeys/name");
    private static final File KEY_READ_PATH = USES_AML_KEYS ?  new File("/sys/class/aml_keys/aml_keys/key_read"): new File("/sys/class/unifykeys/read");
    private static final File KEY_WRITE_PATH = USES_AML_KEYS ?  new File("/sys/class/aml_keys/aml_keys/key_write") : new File("/sys/class/unifykeys/write");
    private static final String KEY_NAME = "locked";
    private static final String CHARSET = "UTF-8";
    /**
     * Process-wide and not persisted, so both values start at 0 after each process start.
     */
    private static int collectingDataStatus;
    private static int notificationBannerStatus;
    private static final String TAG = "BoxStatusUtils";
    private static final String SHARED_PREF_FILE_NAME = "SHARED_PREF_FILE_NAME " + getSharePrefsName();
    private static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";

    private static String getSharePrefsName() {
       return "com.android.boxlocking-sp-com.android.boxlocking";
    }

    /**
     * Returns 0 whenever the key cannot be selected or read, or its text is not an integer; for
     * example, a read of "1\n" trims to "1" and returns 1, and an empty read becomes "0".
     */
    public static int getBoxLockedStatus() {
        int result;
        try{
            // Selecting the key by name first makes the following read return that key's value.
            FileUtils.write(KEY_NAME_PATH, KEY_NAME, CHARSET);
            String tempStatus = FileUtils.readFileToString(KEY_READ_PATH, CHARSET).trim();
            String finalStatus = tempStatus.isEmpty() ? "0" : tempStatus;
            Log.e(TAG, "got locked status: " + finalStatus + " Is the status empty? " + finalStatus.isEmpty());
            result = Integer.parseInt(finalStatus);
        }catch (Exception e) {
            Log.e(TAG, "Something went wrong while determining the locked status", e);
            result = 0;
        }
        return result;
    }

    public static void setBoxCollectingStatus(int status) {
        collectingDataStatus = status;
    }

    public static int getBoxCollectingStatus() {
        return collectingDataStatus;
    }

    /**
     * Only IOException is caught; the global setting is written before the key, so a failed key
     * write leaves the setting already changed.
     */
    public static void setBoxLockedStatus(int lockedStatus, ContentResolver contentResolver) {
        try {
            Settings.Global.putInt(contentResolver,
                    "key_events_disabled", lockedStatus);
            // The name must be written before the value, or the write goes to whichever key was
            // selected last.
            FileUtils.write(KEY_NAME_PATH, KEY_NAME, CHARSET);
            FileUtils.write(KEY_WRITE_PATH, String.valueOf(lockedStatus), CHARSET);
            Log.e(TAG, "Box locked status set to: " +lockedStatus);
        } catch (IOException e) {
            Log.e(TAG, "Something went wrong while writing the locked status", e);
        }
    }

    public static String getMacAddress(String deviceName) {
        String address;
        try {
            Log.e(TAG, "Name: "+ deviceName);
            // The device name is placed into the path unchecked, e.g. "wlan0" gives
            // /sys/class/net/wlan0/address.
            File file = new File(String.format("/sys/class/net/%s/address", deviceName));
            address = FileUtils.readFileToString(file, CHARSET).trim();
        } catch (IOException e) {
            Log.e(TAG, "Cannot read mac address for " +deviceName + ", getting with fallback method.");
            // The fallback always asks for "eth0", whatever name was passed in.
            address = GetApiEndpoint.getMacAddressFallback("eth0");
        }
        return address;
    }
    /**
     * Joins every non-null package name with commas and no spaces, e.g. "a.b,c.d"; returns "" when
     * there are none.
     */
    public static String getInstalledApps(Context context) {
        String installedApps = "";
        PackageManager packageManager = context.getPackageManager();
    List<ApplicationInfo> packages =
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

    for (ApplicationInfo applicationInfo : packages) {
        if(applicationInfo.packageName != null) {
            // The separator is added only once the string is non-empty, so the first name gets no
            // leading comma.
            installedApps = installedApps.concat((installedApps.equals("") ? "" : ",") + applicationInfo.packageName);
        }
    }
        return installedApps;
    }


    /**
     * Returns "0" when the package is not installed or its info cannot be loaded; the name match
     * ignores case, and the search stops at the first match.
     */
    public static String getILikeVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        String version = "0";
        for (ApplicationInfo applicationInfo : packages) {
            if(applicationInfo.packageName != null && applicationInfo.packageName.equalsIgnoreCase("com.hadara")) {
                try {
                    PackageInfo pInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_ACTIVITIES);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return version;
    }

    public static void setNotificationBannerStatus(int notificationBannerShown ) {
        notificationBannerStatus = notificationBannerShown;
    }

    public static int getNotificationBannerStatus( ) {
        return notificationBannerStatus;
    }

    /**
     * Returns 0 when no timestamp has been saved yet.
     */
    public static long getFailedTimeStamp(Context context) {
        SharedPreferences sharedPreferences  = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(TIMESTAMP_KEY,0);
    }

    public static void setFailedTimeStamp(long timestamp, Context context) {
        SharedPreferences sharedPreferences  = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once and writes it to disk in the background.
        sharedPreferences.edit().putLong(TIMESTAMP_KEY,timestamp).apply();
    }
}
