// Stand-in for the SensorsData analytics SDK's click tracking
// (com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper): it logs the clicked view.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;
import android.view.View;

public class SensorsDataAutoTrackHelper {
    private static final String TAG = "SensorsData";

    public static void trackViewOnClick(View view) {
        Log.i(TAG, "click: " + view);
    }
}
