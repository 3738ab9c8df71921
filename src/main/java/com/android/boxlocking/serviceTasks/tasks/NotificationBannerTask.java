/*
 * Constructing this fetches the notification banner's image URL for the given MAC and delivers the
 * response or the error text to the callback on the main thread.
 */
package com.android.boxlocking.serviceTasks.tasks;

import com.android.boxlocking.model.ReturnNotificationBannerAPi;
import com.android.boxlocking.serviceTasks.api.ApiClient;
import com.android.boxlocking.serviceTasks.callbacks.NetworkCallback;

public class NotificationBannerTask {

    public NotificationBannerTask(String macAddress, NetworkCallback<ReturnNotificationBannerAPi> callback) {
        ApiClient.send(ApiClient.getApi().getNotificationBanner(macAddress), callback);
    }
}
