/*
 * Lock-status response that Gson fills from the JSON keys locked, dataCollection and banner.
 */
package com.android.boxlocking.model;

public class LockApi {

    private int locked;
    private int dataCollection;
    private int banner;

    public int getLocked() {
        return locked;
    }

    public int getDataCollection() {
        return dataCollection;
    }

    public int getBanner() {
        return banner;
    }
}
