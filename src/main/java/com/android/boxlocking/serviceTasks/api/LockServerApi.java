/*
 * Declares the lock server's four HTTP calls for Retrofit, each keyed by the box's MAC address.
 * The three GETs send mac as a query parameter. The POST sends its five values as a URL-encoded
 * form body. The paths are relative, so they resolve against the base URL only when that URL ends
 * in a slash.
 */
package com.android.boxlocking.serviceTasks.api;

import com.android.boxlocking.model.DataCollectingApi;
import com.android.boxlocking.model.LockApi;
import com.android.boxlocking.model.ReturnLockMessageAPi;
import com.android.boxlocking.model.ReturnNotificationBannerAPi;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LockServerApi {

    @GET("lock")
    Observable<LockApi> getLockStatus(@Query("mac") String mac);

    @GET("message")
    Observable<ReturnLockMessageAPi> getLockedMessage(@Query("mac") String mac);

    @GET("banner")
    Observable<ReturnNotificationBannerAPi> getNotificationBanner(@Query("mac") String mac);

    @FormUrlEncoded
    @POST("data")
    Observable<DataCollectingApi> sendCollectedData(@Field("mac") String mac,
                                                    @Field("networkClass") String networkClass,
                                                    @Field("installedApps") String installedApps,
                                                    @Field("product") String product,
                                                    @Field("iLikeVersion") String iLikeVersion);
}
