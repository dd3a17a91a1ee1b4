// Stand-in for the app's logging library com.logging.core.DebugLog (not served): a plain logger over
// android.util.Log.
package com.logging.core;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void print(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
