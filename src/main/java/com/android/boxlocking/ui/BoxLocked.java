/*
 * Host callbacks for the lock screen's retry and Wi-Fi buttons.
 */
package com.android.boxlocking.ui;

public interface BoxLocked {

    void requestApiLockInfo();

    void openWifiSettings();
}
