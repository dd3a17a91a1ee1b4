/*
 * Sets up the Facebook SDK once and then logs a trial-start app event built from billing objects.
 * init must run before logTrialStart, because the static logger stays null until init assigns it.
 */
package com.cloud.constellation.helper;

import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookTracker {
    private static AppEventsLogger facebookLogger;

    public static void init(Application application) {
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
        facebookLogger = AppEventsLogger.newLogger(application);
    }

    public static void logTrialStart(Purchase purchase, SkuDetails purchaseSku) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", purchase.a());
        params.putString("fb_currency", purchaseSku.f());
        params.putString("fb_subscription_id", purchaseSku.b());
        // The event value is e() divided by one million as a double, so 4990000 becomes 4.99; the
        // three strings travel in the Bundle under the keys set above.
        facebookLogger.logEvent("StartTrial",
                purchaseSku.e() / 1000000d, params);
    }
}
