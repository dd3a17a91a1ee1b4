package com.welnozo.openim.android.foundation.net;

/**
 * Told on the main thread: onSuccess only when the request ended without error, onComplete always,
 * last.
 */
public abstract class RequestCallback {

    public void onSuccess(BaseRequest request, Object result) {
    }

    public void onComplete(BaseRequest request) {
    }
}
