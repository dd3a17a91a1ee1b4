// Stand-in for the Google Mobile Ads rewarded-video listener
// (com.google.android.gms.ads.reward.RewardedVideoAdListener): the events the stand-in ad sends.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdOpened();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdClosed();
}
