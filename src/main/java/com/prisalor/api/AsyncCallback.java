package com.prisalor.api;

import android.util.Log;

/**
 * Receives the answer of an asynchronous request. Both methods are called on the main thread.
 */
public abstract class AsyncCallback<T> {

    public abstract void onResult(T result);

    /**
     * By default a failure is only logged. Override this to show it to the user.
     */
    public void onError(String url, Throwable e) {
        Log.e("AsyncCallback", "Request failed: " + url, e);
    }
}
