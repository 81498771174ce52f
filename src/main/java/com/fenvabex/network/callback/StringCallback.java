package com.fenvabex.network.callback;

/**
 * The answer of a request, on the main thread: the body of a 2xx answer, or the failure.
 */
public abstract class StringCallback {
    public abstract void onSuccess(String body);

    public abstract void onFailure(Throwable e);
}
