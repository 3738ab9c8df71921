/*
 * Constructing this posts the collected box details to the data endpoint at once. The callback
 * gets the response or the error text on the main thread.
 */
package com.android.boxlocking.serviceTasks.tasks;

import com.android.boxlocking.model.DataCollectingApi;
import com.android.boxlocking.serviceTasks.api.ApiClient;
import com.android.boxlocking.serviceTasks.callbacks.NetworkCallback;

public class DataCollectingTask {

    public DataCollectingTask(String macAddress, String networkClass, String installedApps, String product,
                              String iLikeVersion, NetworkCallback<DataCollectingApi> callback) {
        ApiClient.send(ApiClient.getApi().sendCollectedData(macAddress, networkClass, installedApps, product,
                iLikeVersion), callback);
    }
}
