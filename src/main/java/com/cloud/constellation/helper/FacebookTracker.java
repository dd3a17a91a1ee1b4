package com.cloud.constellation.helper;

import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.a.h;
import com.facebook.j;

/**
 * init must run before logTrialStart, which uses the logger stored here.
 */
public class FacebookTracker {
    private static h facebookLogger;

    public static void init(Application application) {
        j.a(false);
        j.d(true);
        j.e(true);
        j.a(application);
        h.a(application);
        facebookLogger = h.c(application);
    }

    public static void logTrialStart(Purchase purchase, SkuDetails purchaseSku) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", purchase.a());
        params.putString("fb_currency", purchaseSku.f());
        params.putString("fb_subscription_id", purchaseSku.b());
        // The value is divided by one million, so 4990000 becomes 4.99.
        facebookLogger.a("StartTrial",
                purchaseSku.e() / 1000000d, params);
    }
}
