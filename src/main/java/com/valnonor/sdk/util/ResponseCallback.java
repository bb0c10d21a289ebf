package com.valnonor.sdk.util;

/** Told on the main thread of the server's answer, read into T (null when it can't be read). */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
