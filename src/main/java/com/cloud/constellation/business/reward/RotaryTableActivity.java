/*
 * Runs the prize-wheel screen, where results are fixed in advance by the RotaryTable singleton and
 * each tap on the center arrow spins the wheel to the next result in list order. When the result
 * layout reports a reward or a retry, advanceRound uses up a spin, moves currentIndex on, checks
 * whether another spin is allowed and shows the next round's multiplier. Spins come from three
 * pools: free, ad-earned and timed. Timed spins unlock one per waiting interval, counted from a
 * start time stored in LoginState, and a CountDownTimer shows the wait. A CountUpdateEvent on
 * EventBus adds ad-earned spins, and onDestroy stops the timer, every animator and the reward ad.
 */
package com.cloud.constellation.business.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.session.LoginState;
import com.cloud.constellation.widget.RoundRectLayout;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.util.TimeUtils;
import com.welnozo.openim.android.foundation.widget.Toaster;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * com.cloud.constellation.business.reward.RotaryTableActivity
 * 转盘页面
 *
 */
public class RotaryTableActivity extends AppBaseActivity {

    LottieAnimationView rewardAnim;
    LottieAnimationView rewardEffect;
    TextView coinCount;
    ValueAnimator titleScaleAnimator;
    ValueAnimator rotateAnimator;
    private ValueAnimator blockAnimator;
    ViewGroup centerLayout;
    ImageView rewardX;
    ImageView centerArrow;
    TextView centerArrowText;
    private TextView timerText;
    private CountDownTimer countDownTimer;
    ImageView titleImage;
    private ImageView blockImage;
    RotaryResultLayout resultLayout;
    private RoundRectLayout roundRectLayout;
    /**
     * 获奖结果
     */
    List<RotaryTable.Result> rewardItems;
    /**
     * Length of one timed-spin wait in milliseconds, set once in onCreate from the RotaryTable
     * waiting time. It is the divisor in getUnlockedTimedSpins.
     */
    private long roundInterval;
    int currentIndex;  //当前第多少次转盘 初始为0

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotary_table);
        showToolBar(false, false);
        EventBus.getDefault().register(this);
        setToolBarLayoutToStatusBar(true);
        // roundInterval must be set before refreshState runs further down, because refreshState
        // can reach getUnlockedTimedSpins, which divides by it.
        roundInterval = TimeUtils.toMillis(RotaryTable.getInstance().getWaitingTime());
        coinCount = findViewById(R.id.activity_rotary_table_coin_count);
        titleImage = findViewById(R.id.activity_rotary_table_title);
        centerArrow = findViewById(R.id.activity_rotary_table_center_arrow);
        centerArrowText = findViewById(R.id.activity_rotary_table_center_arrow_text);
        timerText = findViewById(R.id.activity_rotary_table_center_timer);
        centerLayout = findViewById(R.id.activity_rotary_table_center_layout);
        centerArrow.setOnClickListener(this);
        rewardAnim = findViewById(R.id.activity_rotary_table_reward);
        rewardEffect = findViewById(R.id.activity_rotary_table_reward_anim);
        rewardX = findViewById(R.id.activity_rotary_table_reward_x);
        resultLayout = findViewById(R.id.activity_rotary_table_result_layout);
        roundRectLayout = findViewById(R.id.rotary_table_round_rect_layout);
        blockImage = findViewById(R.id.rotary_table_block);
        roundRectLayout.setOnClickListener(this);
        findViewById(R.id.activity_rotary_table_close).setOnClickListener(this);
        findViewById(R.id.activity_rotary_table_coin).setOnClickListener(this);
        currentIndex = 0;
        // The preset results, in order. Entry currentIndex is the next one the wheel lands on.
        rewardItems = RotaryTable.getInstance().getResultList();
        updateFanTexts();
        refreshState();
        // Round 0 is shown without the multiplier badge animation. Later rounds animate it from
        // advanceRound.
        showRound(0, false);
        startBlockAnim(blockImage);
        resultLayout.setOnEventListener(new RotaryResultLayout.RotaryResultListener() {
            @Override
            public void onReward(int reward, boolean doubled) {
                int before = RotaryTable.getInstance().getCoin();
                RotaryTable.getInstance().setCoin(before + (doubled ? 2 * reward : reward));
                rewardEffect.setVisibility(View.VISIBLE);
                rewardEffect.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rewardEffect.setVisibility(View.GONE);
                        rewardX.setVisibility(View.GONE);
                        // Listeners are removed once the effect ends so they do not pile up on the
                        // shared view over repeated rewards.
                        rewardEffect.removeAllAnimatorListeners();
                    }
                });
                resultLayout.showAnimator(false);
                rewardEffect.playAnimation();
                // The next round starts right away and does not wait for the effect animation to
                // finish.
                advanceRound();
            }

            @Override
            public void onTryAgain() {
                resultLayout.showAnimator(false);
                advanceRound();
            }
        });
        startTitleAnim();
    }

    /**
     * Counts one spin as used and moves the screen to the next preset result.
     */
    private void advanceRound() {
        RotaryTable.getInstance().useRemainder();
        // resultCount minus remainder is the number of spins used. When it reaches the free count,
        // the time is stored as the start of the timed-spin countdown. With 10 results and 3 free
        // spins, this happens when remainder falls to 7.
        if (RotaryTable.getInstance().getResultCount() - RotaryTable.getInstance().getRemainder() == RotaryTable.getInstance().getFreeCount()) {
            LoginState.getInstance().putLong("startCountdown", System.currentTimeMillis());
        }
        currentIndex++;
        refreshState();
        showRound(currentIndex, true);
    }

    /**
     * Formats remaining millis as mm:ss with zero-padding. For example, 125000 ms is 125 s, which
     * gives "02:05". Minutes are not wrapped at 60, so 3600000 ms gives "60:00".
     */
    public String formatTime(long millis) {
        long seconds = millis / 1000;
        int sec = (int) (seconds % 60);
        int min = (int) (seconds / 60);
        if (min < 10) {
            if (sec < 10) {
                return "0" + min + ":0" + sec;
            }
            return "0" + min + ":" + sec;
        } else {
            if (sec < 10) {
                return min + ":0" + sec;
            }
            return min + ":" + sec;
        }
    }

    public void timerCancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void timerStart(long time) {
        // Only one timer runs at a time; each refreshState that reaches getUnlockedTimedSpins may
        // restart it.
        timerCancel();
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                // 倒计时的过程中
                timerText.setText(formatTime(millisUntilFinished));
            }

            public void onFinish() {
                //倒计时结束
                timerText.setText("00:00");
                // When the wait ends, refreshState runs again. That may unlock a spin, and it can
                // start a fresh timer for the next timed spin.
                refreshState();
            }
        };
        countDownTimer.start();
    }

    /**
     * Slides the given view across the rounded lock layout forever. The layout's width is only
     * known after layout, so the animator is built inside a one-shot global layout listener.
     */
    public void startBlockAnim(final View view) {
        roundRectLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so that later layout passes do not create more
                // animators.
                roundRectLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = roundRectLayout.getWidth();
                // Translation runs from 0 to the full layout width every 1500 ms and restarts from
                // 0 on each repeat.
                blockAnimator = ValueAnimator.ofFloat(0, width);
                blockAnimator.setTarget(view);
                blockAnimator.setRepeatMode(ValueAnimator.RESTART);
                blockAnimator.setRepeatCount(ValueAnimator.INFINITE);
                blockAnimator.setDuration(1500);
                blockAnimator.setInterpolator(new DecelerateInterpolator());
                blockAnimator.start();
                blockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        view.setTranslationX(value);
                    }
                });
            }
        });
    }

    /**
     * Pulses the title image from 1x to 1.2x and back each second, without end.
     */
    private void startTitleAnim() {
        titleScaleAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1f);
        titleScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                titleImage.setScaleX(value);
                titleImage.setScaleY(value);
            }
        });
        titleScaleAnimator.setDuration(1000);
        titleScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        titleScaleAnimator.start();
    }

    /**
     * Spins the center layout to the result's angle. A spin already running (rotateAnimator not
     * null) makes this return, so repeated taps are ignored.
     */
    private void spinTo(final RotaryTable.Result result) {
        if (rotateAnimator != null) {
            return;
        }
        // 3600 adds ten full turns before the target angle. A rotate value of 45 gives 3645.
        final int to = result.rotate + 3600;
        rotateAnimator = ValueAnimator.ofFloat(centerLayout.getRotation(), to);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                centerLayout.setRotation(value);
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The final angle is reduced to under one turn, so 3645 becomes 45. This keeps the
                // next spin starting from a small angle.
                int stop = to % 360;
                centerLayout.setRotation(stop);
                showResult(result);
                // Cleared only after the result is shown, so a new spin is possible again from
                // here on.
                rotateAnimator = null;
            }
        });
        rotateAnimator.setInterpolator(new DecelerateInterpolator());
        rotateAnimator.setDuration(6000);
        rotateAnimator.start();
    }

    private void showResult(RotaryTable.Result result) {
        resultLayout.show(result.getReward());
    }

    /**
     * Plays the multiplier badge for 2, 4 or 6. Any other value falls back to the x2 image.
     */
    private void showRewardIcon(int multiplier) {
        int image = R.mipmap.icon_rotary_reward_x2; //默认显示2倍
        if (multiplier == 2) {
            image = R.mipmap.icon_rotary_reward_x2;
        } else if (multiplier == 4) {
            image = R.mipmap.icon_rotary_reward_x4;
        } else if (multiplier == 6) {
            image = R.mipmap.icon_rotary_reward_x6;
        }
        // The tag holds the last image shown, so the same multiplier in two rounds in a row skips
        // the badge animation the second time.
        if (this.rewardX.getTag() != null && (int) this.rewardX.getTag() == image) {
            return;
        }
        this.rewardX.setTag(image);
        this.rewardX.setImageResource(image);
        this.rewardX.setVisibility(View.VISIBLE);
        rewardAnim.setVisibility(View.VISIBLE);
        rewardAnim.setAnimation(R.raw.animator_rotary_reward);
        rewardAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rewardAnim.setVisibility(View.GONE);
                RotaryTableActivity.this.rewardX.setVisibility(View.GONE);
                rewardAnim.removeAllAnimatorListeners();
            }
        });
        rewardAnim.setRepeatCount(1);
        rewardAnim.playAnimation();
    }

    /**
     * Fills slots 0, 2 and 3 with their base coin amounts from getFans. Other slots are left as
     * the layout has them.
     */
    private void updateFanTexts() {
        List<Integer> coins = RotaryTable.getInstance().getFans();
        TextView fan1Text = findViewById(R.id.activity_rotary_table_fan_1_text);
        TextView fan3Text = findViewById(R.id.activity_rotary_table_fan_3_text);
        TextView fan4Text = findViewById(R.id.activity_rotary_table_fan_4_text);
        fan1Text.setText(getResources().getString(R.string.rotary_table_011, coins.get(0)));
        fan3Text.setText(getResources().getString(R.string.rotary_table_011, coins.get(2)));
        fan4Text.setText(getResources().getString(R.string.rotary_table_011, coins.get(3)));
    }

    /**
     * Shows the multiplier text and multiplied slot amounts for round index. An index past the end
     * of the list, or a null list, does nothing.
     */
    private void showRound(int index, boolean animated) {
        if (rewardItems == null || index >= rewardItems.size()) { //当前index已超出总共抽奖条数
            return;
        }
        RotaryTable.Result result = rewardItems.get(index);
        List<Integer> coins = RotaryTable.getInstance().getFanSlots();
        int multiplier = result.rewardX;
        centerArrowText.setText(result.rewardX > 1 ?
                getResources().getString(R.string.rotary_table_012, result.rewardX) :
                getResources().getString(R.string.rotary_table_003));
        TextView fan1Text = findViewById(R.id.activity_rotary_table_fan_1_text);
        TextView fan3Text = findViewById(R.id.activity_rotary_table_fan_3_text);
        TextView fan4Text = findViewById(R.id.activity_rotary_table_fan_4_text);
//        每个扇形区域的币额
        fan1Text.setText(getResources().getString(R.string.rotary_table_011, coins.get(0) * (multiplier == 0 ? 1 : multiplier)));
        fan3Text.setText(getResources().getString(R.string.rotary_table_011, coins.get(2) * (multiplier == 0 ? 1 : multiplier)));
        fan4Text.setText(getResources().getString(R.string.rotary_table_011, coins.get(3) * (multiplier == 0 ? 1 : multiplier)));
        if (animated) {
            showRewardIcon(result.rewardX);
        }
    }

    /**
     * Works out whether a spin is allowed and sets the lock overlay, the arrow, the coin balance,
     * and which of the arrow text and timer is visible.
     */
    private void refreshState() {
        boolean canSpin = true;
        // currentCount is the number of spins used. spinCount starts as the free plus ad-earned
        // allowance.
        int currentCount = RotaryTable.getInstance().getResultCount() - RotaryTable.getInstance().getRemainder();
        int spinCount = RotaryTable.getInstance().getFreeCount() + RotaryTable.getInstance().getAdRewardCount();
        if (currentCount >= spinCount) {
            // Timed spins are counted, and the timer possibly started, only once the free and ad
            // spins are used up. With 3 free, 1 ad and 4 used, 2 unlocked timed spins raise
            // spinCount to 6, so spinning is allowed.
            spinCount += getUnlockedTimedSpins();
            if (currentCount >= spinCount) {
                canSpin = false;
            }
        }
        if (canSpin) {
            // The lock overlay is shown only when no spin is available. Tapping it opens the
            // earn-more screen.
            roundRectLayout.setVisibility(View.GONE);
        } else {
            roundRectLayout.setVisibility(View.VISIBLE);
        }
        centerArrow.setClickable(canSpin);
        centerArrow.setImageResource(canSpin ? R.mipmap.icon_rotary_table_center_arrow : R.mipmap.icon_rotary_table_center_arrow_not_enable);
        coinCount.setText("" + RotaryTable.getInstance().getCoin());
        // With every result used, both the arrow text and the timer are hidden. Otherwise a locked
        // state shows the timer and an open state shows the arrow text.
        if (currentCount >= RotaryTable.getInstance().getResultCount()) {
            centerArrowText.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.INVISIBLE);
        } else {
            if (currentCount >= spinCount) {
                centerArrowText.setVisibility(View.INVISIBLE);
                timerText.setVisibility(View.VISIBLE);
            } else {
                centerArrowText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * roundInterval must be nonzero or the division throws.
     */
    private int getUnlockedTimedSpins() {
        long now = System.currentTimeMillis();
        long baseTime = LoginState.getInstance().getLong("startCountdown", 0);
        // timedSpinCount is how many timed spins exist: results left over after free and ad-earned spins.
        int timedSpinCount = (RotaryTable.getInstance().getResultCount() - RotaryTable.getInstance().getFreeCount()) - RotaryTable.getInstance().getAdRewardCount();
        long delta = now - baseTime;
        // One timed spin unlocks per full roundInterval since the stored start time. With the
        // default 0, delta is the whole epoch time.
        int cnt = (int) (delta / roundInterval);
        if (cnt < timedSpinCount) {
            long left = delta % roundInterval;
            // The wait left until the next unlock, plus one second. With a 60000 ms interval and
            // delta 150000, cnt is 2, left is 30000 and the timer runs 31000 ms.
            long timer = TimeUtils.toMillis(RotaryTable.getInstance().getWaitingTime()) - left + 1000;
            if (timer <= 0L) {
                ++cnt;
            } else {
                timerStart(timer);
            }
            return cnt;
        }
        // Once every timed spin has unlocked, no timer is started and the count is capped at
        // timedSpinCount.
        return timedSpinCount;
    }

    /**
     * Runs on the main thread because it touches views. The screen refreshes only when addAdReward
     * returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountUpdate(CountUpdateEvent event) {
        if (RotaryTable.getInstance().addAdReward()) {
            refreshState();
        }
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.activity_rotary_table_center_arrow) {
            // The number of results not yet spun. Zero or less shows a toast instead of spinning.
            int size = rewardItems.size() - currentIndex;
            if (size <= 0) {
                Toaster.show(R.string.rotary_table_017);
                return;
            }
            TCAgent.onEvent(this, "转盘页面-点击玩转盘");
            spinTo(rewardItems.get(currentIndex));
        } else if (view.getId() == R.id.activity_rotary_table_close) {
            onBackPressed();
        } else if (view.getId() == R.id.activity_rotary_table_coin) {
            TCAgent.onEvent(this, "转盘页面-点击提现");
            AppRouter.getInstance().open(".business.reward.Withdraw");
        } else if (view.getId() == R.id.rotary_table_round_rect_layout) {
            AppRouter.getInstance().open(".business.reward.EarnMore");
        }
    }

    @Override
    public void onBackPressed() {
        if (resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.onBackPressed();
            return;
        }
        if (rewardItems != null && currentIndex <= rewardItems.size() - 1) {
            RotaryTableTipDialog tipDialog = new RotaryTableTipDialog();
            tipDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (tipDialog.isClosed()) {
                        RotaryTableActivity.this.finish();
                    }
                }
            });
            tipDialog.showDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resultLayout != null && resultLayout.getRewardVideoAd() != null) {
            resultLayout.getRewardVideoAd().pauseAd(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resultLayout != null && resultLayout.getRewardVideoAd() != null) {
            resultLayout.getRewardVideoAd().resumeAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        timerCancel();
        EventBus.getDefault().unregister(this);
        if (resultLayout != null && resultLayout.getRewardVideoAd() != null) {
            resultLayout.getRewardVideoAd().release(this);
        }
        if (titleScaleAnimator != null) {
            titleScaleAnimator.cancel();
        }
        if (rotateAnimator != null) {
            // Listeners are removed before cancel, because cancel ends the animator and would
            // otherwise run onAnimationEnd and show a result on a destroyed screen.
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        if (blockAnimator != null) {
            blockAnimator.cancel();
        }
        if (rewardAnim != null) {
            rewardAnim.cancelAnimation();
        }
        if (rewardEffect != null) {
            rewardEffect.cancelAnimation();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onRotaryDataUpdateEvent(RotaryTable.RotaryEvent event) {
    }

}
