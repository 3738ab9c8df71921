/*
 * Constructing this fetches the locked message for the given MAC and delivers the message object
 * or the error text to the callback on the main thread.
 */
package com.android.boxlocking.serviceTasks.tasks;

import com.android.boxlocking.model.ReturnLockMessageAPi;
import com.android.boxlocking.serviceTasks.api.ApiClient;
import com.android.boxlocking.serviceTasks.callbacks.NetworkCallback;

public class LockedMessageTask {

    public LockedMessageTask(String macAddress, NetworkCallback<ReturnLockMessageAPi> callback) {
        ApiClient.send(ApiClient.getApi().getLockedMessage(macAddress), callback);
    }
}
