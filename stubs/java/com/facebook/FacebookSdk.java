// Stand-in for the Facebook SDK's setup class (com.facebook.FacebookSdk): the switches and the start
// call FacebookTracker makes. It logs them.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public static void setAutoInitEnabled(boolean enabled) {
        Log.i(TAG, "auto init: " + enabled);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i(TAG, "auto log app events: " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.i(TAG, "advertiser id collection: " + enabled);
    }

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "initialized");
    }
}
