/*
 * Response of the banner call; Gson fills imageUrl from the JSON key of that name.
 */
package com.android.boxlocking.model;

public class ReturnNotificationBannerAPi {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
