/*
 * Supplies the lock server's base URL from a system property. It also reads a network interface's
 * hardware address as colon-separated lowercase hex, or an empty string when that address can't be
 * read.
 */
package com.android.boxlocking.utils;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;

public class GetApiEndpoint {

    private static final String TAG = "GetApiEndpoint";
    // The lock server's base URL is a setting: -Dboxlocking.server=http://host:port/
    private static final String SERVER_PROPERTY = "boxlocking.server";

    public static String getBaseUrl() {
        // Returns null when the property is unset; the value must end in a slash for
        // LockServerApi's relative paths.
        return System.getProperty(SERVER_PROPERTY);
    }

    public static String getMacAddressFallback(String interfaceName) {
        StringBuilder macAddress = new StringBuilder();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // An unknown interface, or one without a hardware address, leaves the builder empty
            // and the method returns "".
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address != null) {
                for (byte part : address) {
                    // A colon goes before every byte except the first, and %02x keeps leading
                    // zeros and prints negative bytes unsigned, so the bytes 0x0A and (byte) 0xFF
                    // give "0a:ff".
                    macAddress.append(macAddress.length() == 0 ? "" : ":").append(String.format("%02x", part));
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Cannot read mac address for " + interfaceName, e);
        }
        return macAddress.toString();
    }
}
