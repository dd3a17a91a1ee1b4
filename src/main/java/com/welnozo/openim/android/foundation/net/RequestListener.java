package com.welnozo.openim.android.foundation.net;

/**
 * Told on the main thread of the bytes read so far; total is -1 when the length is unknown.
 */
public interface RequestListener {

    void onProgress(int current, int total);
}
