// Stand-in for the Google Mobile Ads SDK entry (com.google.android.gms.ads.MobileAds): only the
// rewarded-video call RewardedVideoManager makes. Each call hands out its own ad (the real SDK
// shares one per app).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
