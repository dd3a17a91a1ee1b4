package com.cloud.constellation.ads;

/**
 * AdMob ad unit ids of the app (Google's published sample units).
 */
public class AdUnitIds {
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    public static String getBannerAdUnitId() {
        return BANNER_AD_UNIT_ID;
    }
}
