/*
 * Builds the Retrofit client for the lock server and runs its requests off the UI thread. getApi
 * makes a new client on each call and reads the base URL at that moment, so the system property
 * must be set before the first request. send subscribes a request on the io scheduler and hands
 * every callback event to the main looper. Callers create a request with getApi and pass it to
 * send together with a NetworkCallback.
 */
package com.android.boxlocking.serviceTasks.api;

import android.os.Handler;
import android.os.Looper;

import com.android.boxlocking.serviceTasks.callbacks.NetworkCallback;
import com.android.boxlocking.utils.GetApiEndpoint;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Scheduler that posts each task to the main looper, so NetworkCallback methods always run on
     * the UI thread.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    public static LockServerApi getApi() {
        return new Retrofit.Builder()
                .baseUrl(GetApiEndpoint.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(LockServerApi.class);
    }

    public static <T> void send(Observable<T> request, final NetworkCallback<T> callback) {
        request.subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD)
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T response) {
                        callback.returnResult(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The callback gets only the throwable's toString, so an HTTP error or a
                        // parse failure reaches it as text; onComplete passes nothing on.
                        callback.returnError(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
