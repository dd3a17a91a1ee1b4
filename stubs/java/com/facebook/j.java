// Stand-in for the Facebook SDK's setup class (com.facebook.FacebookSdk, named com.facebook.j in the
// app's obfuscated copy): the switches and the start call FacebookTracker makes. It logs them.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class j {
    private static final String TAG = "FacebookSdk";

    /** setAutoInitEnabled */
    public static void a(boolean enabled) {
        Log.i(TAG, "auto init: " + enabled);
    }

    /** setAutoLogAppEventsEnabled */
    public static void d(boolean enabled) {
        Log.i(TAG, "auto log app events: " + enabled);
    }

    /** setAdvertiserIDCollectionEnabled */
    public static void e(boolean enabled) {
        Log.i(TAG, "advertiser id collection: " + enabled);
    }

    /** sdkInitialize */
    public static void a(Context context) {
        Log.i(TAG, "initialized");
    }
}
