/*
 * Result overlay that offers to claim the won coins, to double them by watching a rewarded video,
 * or, when nothing was won, to watch a video and try again. show(coin) sets up the controls and
 * plays the entrance animation, and showAnimator(false) plays the exit and hides the view. The
 * host receives the outcome through RotaryResultListener. A rewarded video leads to onTryAgain
 * when the retry path started it and to onReward(coin, true) otherwise, while the withdrawal
 * button leads to onReward(coin, false). mAgainLookAd carries which path started the current video
 * from the click to the ad callback.
 */
package com.cloud.constellation.business.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.ads.AdUnitIds;
import com.cloud.constellation.ads.RewardedVideoManager;
import com.logging.core.DebugLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.app.BaseActivity;
import com.tendcloud.tenddata.TCAgent;

public class RotaryResultLayout extends FrameLayout implements View.OnClickListener {
    ImageView mCloseButton;
    TextView mTitle;
    TextView mRewardCount;
    TextView mDoubleReward;
    TextView mWithdraw;
    TextView mTryAgain; // 再次尝试领取
    /**
     * One manager for the life of this view, created in init. getRewardVideoAd hands out this same
     * instance.
     */
    RewardedVideoManager mRewardVideoAd;
    ImageView mNotRewardIcon;
    ImageView mRightArrow;
    ViewGroup mContentLayout;
    ImageView mImageBg;
    TextView mRewardCountDesc;
    RotaryResultListener mListener;
    /**
     * Coin amount from the last show call, reported unchanged by both onReward paths.
     */
    int mCoin;
    boolean mIsDoubleReward;
    /**
     * Set by the retry button, or by a back press while retry is visible, and cleared only by
     * show. It decides which listener method a rewarded result reaches.
     */
    boolean mAgainLookAd;

    public RotaryResultLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RotaryResultLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotaryResultLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RotaryResultLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this FrameLayout. All four constructors run init, so every view field is
        // bound before any click can arrive.
        inflate(context, R.layout.dialog_rotary_result, this);
        mImageBg = findViewById(R.id.dialog_rotary_result_bg);
        mContentLayout = findViewById(R.id.dialog_rotary_result_content);
        mTitle = findViewById(R.id.dialog_rotary_result_reward_title);
        mRewardCount = findViewById(R.id.dialog_rotary_result_count);
        mRightArrow = findViewById(R.id.dialog_rotary_result_arrow);
        mRewardCountDesc = findViewById(R.id.dialog_rotary_result_count_desc);
        mDoubleReward = findViewById(R.id.dialog_rotary_result_double_reward);
        mWithdraw = findViewById(R.id.dialog_rotary_result_withdrawal);
        mNotRewardIcon = findViewById(R.id.dialog_rotary_result_not_icon);
        mTryAgain = findViewById(R.id.dialog_rotary_result_try_again);
        mDoubleReward.setOnClickListener(this);
        mWithdraw.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);
        mCloseButton = findViewById(R.id.dialog_rotary_result_close);
        mCloseButton.setOnClickListener(this);
        // The root area also takes clicks, and onClick routes them to onBackPressed.
        findViewById(R.id.base_dialog_root).setOnClickListener(this);
        // Starts hidden; only showAnimator makes it visible.
        setVisibility(GONE);

        mRewardVideoAd = new RewardedVideoManager(AdUnitIds.getBannerAdUnitId());
        DebugLog.print("测试 转盘奖励id");
        mRewardVideoAd.setListener(new RewardedVideoManager.RewardListener() {
            @Override
            public void onResult(boolean rewarded) {
                // A false result calls no listener method and leaves the overlay unchanged.
                if (rewarded && mListener != null) {
                    if (mAgainLookAd) {
                        mListener.onTryAgain();
                    } else {
                        // rewarded is always true on this branch, so this is the doubled claim.
                        mListener.onReward(mCoin, rewarded);
                    }
                }

            }
        });
    }

    public RewardedVideoManager getRewardVideoAd() {
        return mRewardVideoAd;
    }

    public void setOnEventListener(RotaryResultListener listener) {
        this.mListener = listener;
    }

    /**
     * Both flags are reset so a retry from an earlier show cannot send the next ad result to
     * onTryAgain(). coin > 0 shows the reward controls. Zero or less shows only the retry
     * button and the no-reward icon, with no close button.
     */
    public void show(int coin) {
        this.mCoin = coin;
        mIsDoubleReward = false;
        mAgainLookAd = false;
        mDoubleReward.setVisibility(coin > 0 ? VISIBLE : GONE);
        mRightArrow.setVisibility(coin > 0 ? VISIBLE : GONE);
        mCloseButton.setVisibility(coin > 0 ? VISIBLE : GONE);
        mTitle.setVisibility(coin > 0 ? VISIBLE : GONE);
        mRewardCount.setVisibility(coin > 0 ? VISIBLE : GONE);
        mRewardCountDesc.setVisibility(coin > 0 ? VISIBLE : GONE);
        mWithdraw.setVisibility(coin > 0 ? VISIBLE : GONE);
        mTryAgain.setVisibility(coin > 0 ? GONE : VISIBLE);
        mNotRewardIcon.setVisibility(coin > 0 ? GONE : VISIBLE);
        // The count text is set even when it is hidden for coin <= 0.
        mRewardCount.setText(getResources().getString(R.string.rotary_table_004,coin));

        showAnimator(true);
    }


    public void showAnimator(final boolean show) {
        // Set visible in both directions: the exit animation needs the view shown while it runs,
        // and its end listener hides it.
        setVisibility(VISIBLE);
        if (show) {
            ObjectAnimator showAlpha = ObjectAnimator.ofFloat(mImageBg, "alpha", 0f, 1f);
            showAlpha.setDuration(500);
            showAlpha.start();
            // Content scales from 0 to full size over 700 ms with a bounce, while the background
            // fades in over 500 ms.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            mContentLayout.setScaleX(value);
                            mContentLayout.setScaleY(value);
                        }
                    }
            );
            valueAnimator.setDuration(700);
            valueAnimator.setInterpolator(new BounceInterpolator());
            valueAnimator.start();
        } else {
            ObjectAnimator showAlpha = ObjectAnimator.ofFloat(mImageBg, "alpha", 1f, 0f);
            showAlpha.setDuration(500);
            showAlpha.start();
            // Shrinks to 0.2 over 300 ms and then goes GONE, so the whole view disappears before
            // the 500 ms background fade finishes.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0.2f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            mContentLayout.setScaleX(value);
                            mContentLayout.setScaleY(value);
                        }
                    }
            );
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            });
            valueAnimator.setDuration(300);
            valueAnimator.start();
        }
    }

    /**
     * Picks the action from which controls show(coin) made visible. For coin <= 0 the retry path
     * sets mAgainLookAd; for coin > 0 the doubling video runs with the flag still false from show.
     * If neither control is visible, nothing happens.
     */
    public void onBackPressed() {
        if (mTryAgain.getVisibility() == View.VISIBLE) {
            mAgainLookAd = true;
            mRewardVideoAd.showAd();
            TCAgent.onEvent(getContext(), "转盘页面-看广告-返回按钮或者空白处");
        } else if (mDoubleReward.getVisibility() == View.VISIBLE) {
            mRewardVideoAd.showAd();
            TCAgent.onEvent(getContext(), "转盘页面-看广告-返回按钮或者空白处");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click judged too soon after the previous one is tracked but otherwise ignored.
        if (BaseActivity.isFastMultiClick(this)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v.getId() == R.id.dialog_rotary_result_double_reward) {
            mRewardVideoAd.showAd();
        } else if (v.getId() == R.id.dialog_rotary_result_withdrawal) {
            TCAgent.onEvent(getContext(), "转盘页面-点击不看广告");
            if (mListener != null) {
                // Claims the coins without a video. This path does not hide the overlay itself.
                mListener.onReward(mCoin, false);
            }
        } else if (v.getId() == R.id.dialog_rotary_result_try_again) {
            mAgainLookAd = true;
            mRewardVideoAd.showAd();
            TCAgent.onEvent(getContext(), "转盘页面-看广告-tryAgain");
        } else if (v.getId() == R.id.dialog_rotary_result_close) {
            // Close only hides the overlay. No listener method is called, so no coins are reported
            // from here.
            showAnimator(false);
        } else if (v.getId() == R.id.base_dialog_root) {
            onBackPressed();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Implemented by the host to receive the overlay's outcome. Its methods are called either from
     * the ad manager's result or directly from a click.
     */
    public interface RotaryResultListener {
        void onTryAgain();

        /**
         * doubled is true only after a rewarded video.
         */
        void onReward(int coin, boolean doubled);
    }
}
