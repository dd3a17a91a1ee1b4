/*
 * Wraps the single rewarded video object of the Mobile Ads SDK in three flags. loading stops a
 * second load while one is in flight. showWhenLoaded turns a show request made before the video is
 * ready into a show from the load callback. rewarded records whether the SDK granted the reward
 * during the current show. The SDK calls back into adListener, which clears these flags and
 * reports each outcome through notifyResult to the one RewardListener.
 */
package com.cloud.constellation.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.logging.core.DebugLog;
import com.welnozo.openim.android.foundation.AppContextHolder;

/**
 * Loads a rewarded video as soon as it is created and shows it on showAd(), loading it first when
 * it is not ready yet. The listener hears once per show whether the video was watched to the end
 * (false when it could not be loaded). A new video is loaded after each one closes.
 */
public class RewardedVideoManager {
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private final String adUnitId;
    private final RewardedVideoAd rewardedVideoAd;
    /**
     * Only one listener at a time; while it is null, notifyResult drops every result.
     */
    private RewardListener listener;
    private boolean loading;
    private boolean showWhenLoaded;
    private boolean rewarded;

    public interface RewardListener {
        void onResult(boolean rewarded);
    }

    public RewardedVideoManager() {
        this(REWARDED_AD_UNIT_ID);
    }

    public RewardedVideoManager(String adUnitId) {
        this.adUnitId = adUnitId;
        // The SDK instance is built on the context kept in AppContextHolder, so the holder must
        // already be initialised when a manager is constructed.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AppContextHolder.getInstance().getContext());
        // The listener is attached before the first load so that load's callbacks reach it.
        rewardedVideoAd.setRewardedVideoAdListener(adListener);
        loadAd();
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        if (rewardedVideoAd.isLoaded()) {
            // Cleared before each show so a reward from an earlier show cannot be reported for
            // this one; onRewarded sets it again.
            rewarded = false;
            rewardedVideoAd.show();
        } else {
            // Remembered so that, when the pending or new load ends, onRewardedVideoAdLoaded shows
            // the video or onRewardedVideoAdFailedToLoad reports false.
            showWhenLoaded = true;
            loadAd();
        }
    }

    public void pauseAd(Context context) {
        rewardedVideoAd.pause(context);
    }

    public void resumeAd(Context context) {
        rewardedVideoAd.resume(context);
    }

    public void release(Context context) {
        // With the flag cleared, a load ending after release neither shows a video nor reports a
        // result.
        showWhenLoaded = false;
        rewardedVideoAd.destroy(context);
    }

    private void loadAd() {
        // A load in flight or a video already waiting makes this a no-op, so repeated showAd calls
        // before the video is ready start only one load.
        if (loading || rewardedVideoAd.isLoaded()) {
            return;
        }
        loading = true;
        rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    private void notifyResult(boolean watched) {
        if (listener != null) {
            listener.onResult(watched);
        }
    }

    private final RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            loading = false;
            // The flag is cleared before showAd runs again; the video is loaded by now, so showAd
            // takes its show branch instead of requesting another load.
            if (showWhenLoaded) {
                showWhenLoaded = false;
                showAd();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            loading = false;
            DebugLog.print("rewarded video failed to load: " + errorCode);
            // Only a waiting show request gets a false result. A failed background load, from the
            // constructor or after a close, is only logged, and the next showAd tries again.
            if (showWhenLoaded) {
                showWhenLoaded = false;
                notifyResult(false);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            rewarded = true;
            DebugLog.print("rewarded video watched: " + rewardItem.getAmount() + " " + rewardItem.getType());
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Reports whether onRewarded came during this show, then preloads the next video so a
            // later showAd can show it at once.
            notifyResult(rewarded);
            loadAd();
        }
    };
}
