/*
 * Constructing this starts the lock-status request for the given MAC; the result or error text
 * reaches the callback on the main thread.
 */
package com.android.boxlocking.serviceTasks.tasks;

import com.android.boxlocking.model.LockApi;
import com.android.boxlocking.serviceTasks.api.ApiClient;
import com.android.boxlocking.serviceTasks.callbacks.NetworkCallback;

public class LockStatusTask {

    public LockStatusTask(String macAddress, NetworkCallback<LockApi> callback) {
        ApiClient.send(ApiClient.getApi().getLockStatus(macAddress), callback);
    }
}
