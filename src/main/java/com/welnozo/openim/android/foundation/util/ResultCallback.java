package com.welnozo.openim.android.foundation.util;

/**
 * The answer of a piece of work: its data, or an error code with the cause.
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailure(int errId, Throwable throwable);
}
