// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers): it logs each custom
// event instead of sending it.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "custom event: " + event);
    }
}
