// Stand-in for the Facebook app events logger (com.facebook.appevents.AppEventsLogger, named
// com.facebook.a.h in the app's obfuscated copy): activation, a logger, and an event with a value.
// It logs the events instead of sending them.
package com.facebook.a;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class h {
    private static final String TAG = "AppEventsLogger";

    private h() {
    }

    /** activateApp */
    public static void a(Application application) {
        Log.i(TAG, "app activated");
    }

    /** newLogger */
    public static h c(Context context) {
        return new h();
    }

    /** logEvent(eventName, valueToSum, parameters) */
    public void a(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder params = new StringBuilder();
        for (String key : parameters.keySet()) {
            params.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, "event: " + eventName + " value: " + valueToSum + params);
    }
}
