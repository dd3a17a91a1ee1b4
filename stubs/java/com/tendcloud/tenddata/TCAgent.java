// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): only the event call
// the app makes. It logs each event instead of sending it.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event: " + eventId);
    }
}
