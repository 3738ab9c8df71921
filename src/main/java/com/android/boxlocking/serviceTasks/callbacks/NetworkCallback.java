/*
 * Receives a request's Disposable, parsed result or error text on the main thread through
 * ApiClient.send.
 */
package com.android.boxlocking.serviceTasks.callbacks;

import io.reactivex.disposables.Disposable;

public interface NetworkCallback<T> {

    void onSubscribe(Disposable d);

    void returnResult(T response);

    void returnError(String error);
}
