/*
 * Shows a retention offer with a one-minute countdown: the pay button buys the page product
 * through the Play billing flow on the top activity, and if the countdown runs out a rewarded
 * video plays. A Handler runs countdownTask once a second, writing the remaining minutes and
 * seconds into two text views; at zero it posts to timeoutHandler, which stops the ticks and
 * starts the ad. A successful purchase sets paySucceed, which the host reads through isPaid, and
 * dismisses the dialog. The ad outcome goes to ResultListener after Home is opened on success, and
 * onPause, onResume and onDestroy forward to the ad manager once it exists.
 */
package com.cloud.constellation.business.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cloud.constellation.R;
import com.cloud.constellation.ads.RewardedVideoManager;
import com.cloud.constellation.app.YunquarkApplication;
import com.cloud.constellation.helper.FacebookTracker;
import com.cloud.constellation.pay.PayConfig;
import com.cloud.constellation.widget.LoadingDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.pay.BillingManager;
import com.welnozo.openim.android.foundation.pay.BillingResultException;
import com.welnozo.openim.android.foundation.task.Task;
import com.welnozo.openim.android.foundation.util.ScreenUtil;
import com.welnozo.openim.android.foundation.widget.BaseDialogFragment;
import com.welnozo.openim.android.foundation.widget.Toaster;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class PayFreeDialog extends BaseDialogFragment {
    TextView subscriptText;
    private TextView minuteText;
    private TextView secondText;

    /**
     * Set true only by a completed purchase; the host reads it through isPaid in its dismiss
     * listener to choose between Home and the reward-ad dialog.
     */
    boolean paySucceed;
    LoadingDialog loadingDialog;
    private RewardedVideoManager rewardedVideoManager;
    /**
     * May stay null; it is called only from the rewarded video's result, not on purchase or plain
     * dismissal.
     */
    private ResultListener resultListener;

    /**
     * Starts at 60; the first tick, one second after the views are bound, shows 00:59, and the
     * sixtieth tick reaches 0 and triggers the ad.
     */
    private long countdownSeconds = 1*60;

    public boolean isPaid() {
        return paySucceed;
    }

    public PayFreeDialog() {
        super(R.layout.dialog_pay_free, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        view.findViewById(R.id.dialog_pay_button).setOnClickListener(this);
        minuteText = view.findViewById(R.id.main_pay_retrieve_timeone);
        secondText = view.findViewById(R.id.main_pay_retrieve_timethree);
        subscriptText = view.findViewById(R.id.dialog_pay_subscript_content);
        // Ticks start one second after binding, so the text views exist before countdownTask
        // writes to them.
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    protected int getDialogWidth() {
        // The width is 80 percent of the screen, e.g. 864 px on a 1080 px wide screen; the cast
        // drops any fraction.
        double w = ScreenUtil.getScreenWidth();
        return (int) (0.8*w);
    }

    public void setResultListener(ResultListener resultListener) {

        this.resultListener = resultListener;
    }

    /**
     * Created without an explicit Looper, so posted tasks run on the looper of the thread that
     * constructs the dialog.
     */
    Handler handler = new Handler();

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the check, so the value shown is the time left after this
            // tick, and reaching 0 ends the ticking instead of showing 00:00.
            countdownSeconds--;
            if (countdownSeconds > 0) {
                String time = formatCountdown(countdownSeconds);
                // Splits a result such as "00:59" into "00" and "59" for the two text views.
                String[] minuteAndSecond = time.split(":");
                if (minuteAndSecond.length >= 2) {
                    minuteText.setText(minuteAndSecond[0]);
                    secondText.setText(minuteAndSecond[1]);
                }
                // Reposts itself, giving one tick per second until countdownSeconds reaches 0.
                handler.postDelayed(this, 1000);
            } else {
                Message msg = new Message();
                msg.what = 1;
                timeoutHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Also built without a Looper, so the timeout is handled on the same thread as the ticks.
     */
    final Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Zeroing the count and removing pending ticks ensures no countdownTask run
                // follows the timeout.
                countdownSeconds = 0;
                handler.removeCallbacks(countdownTask);
                startTrialCountdown();
            }
            super.handleMessage(msg);

        }
    };

    public void startTrialCountdown() {

        // The null check lets the ad start only once per dialog; later calls do nothing.
        if (rewardedVideoManager == null) {
            rewardedVideoManager = new RewardedVideoManager();
            rewardedVideoManager.setListener(new RewardedVideoManager.RewardListener() {
                @Override
                public void onResult(boolean success) {
                    // Home is opened before the listener runs, so a host that finishes itself in
                    // onResult, as the pay screen does, leaves Home on top.
                    if (success) {
                        // 跳转至home页面
                        AppRouter.getInstance().open(".business.home.Home");
                    }
                    if (resultListener != null) {
                        resultListener.onResult(success);
                    }
                }
            });
            rewardedVideoManager.showAd();
        }
    }

    public interface ResultListener {
        void onResult(boolean success);
    }

    /**
     * Splits a second count into days, hours, minutes and seconds but returns only minutes and
     * seconds, each padded to two digits: 125 gives minute 2, second 5 and "02:05", while 3725
     * gives hour 1, minute 2, second 5 and also "02:05", since the hour is dropped. The four if
     * blocks cover every pairing of minute and second below 10 or at least 10, so exactly one of
     * them sets the strings. The Long is unboxed, so a null argument throws NullPointerException.
     */
    public String formatCountdown(Long time) {
        long day = 0L;
        long hour = 0L;
        long minute = 0L;
        long second = 0L;

        day = time / (24*60*60);
        hour = (time / 3600) - day * 24;
        minute = (time / 60) - day * 24 * 60 - hour * 60;
        second = time - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60;


        String minuteStr = "";
        String secondStr = "";
        if (minute < 10 && second >= 10) {
            minuteStr = "0"+minute;
            secondStr = ""+second;
        }
        if (minute < 10 && second < 10) {
            minuteStr = "0"+minute;
            secondStr = "0"+second;
        }
        if (minute >= 10 && second >= 10) {
            minuteStr = ""+minute;
            secondStr = ""+second;
        }
        if (minute >= 10 && second < 10) {
            minuteStr = ""+minute;
            secondStr = "0"+second;
        }
        return minuteStr+":"+secondStr;
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // super.onClick runs first; the purchase path below handles only the pay button.
        super.onClick(v);
        if (v.getId() == R.id.dialog_pay_button) {
            TCAgent.onEvent(YunquarkApplication.getInstance(), "挽回弹窗支付按钮点击");
            loadingDialog = new LoadingDialog();
            loadingDialog.showDialog();
            // Sells the page product id, the second of the two products that checkOpen and
            // checkPayStatus accept.
            String skuId = PayConfig.getInstance().getProductPageId();
            BillingManager.getInstance()
                    .querySkuDetails(skuId).continueWith(new Task.Callback<SkuDetails>() {
                @Override
                public void onComplete(Task<SkuDetails> task) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    // A faulted lookup shows the billing message, or "Query Failed: " with the
                    // response code when that message is empty, and launches no purchase.
                    if (task.isFaulted()) {
                        if (task.getError() instanceof BillingResultException) {
                            BillingResultException billingException = (BillingResultException) task.getError();
                            TCAgent.onEvent(YunquarkApplication.getInstance(), "查询sku失败：" + billingException.getResponseCode());
                            if (!TextUtils.isEmpty(billingException.getMessage())) {
                                Toaster.show(billingException.getMessage());
                            } else {
                                Toaster.show("Query Failed: " + billingException.getResponseCode());
                            }
                        } else {
                            TCAgent.onEvent(YunquarkApplication.getInstance(), "查询sku失败");
                            Toaster.show(task.getError().getMessage());
                        }
                        return;
                    }
                    if (task.isSucceeded() && task.getResult() != null) {
                        final SkuDetails skuDetails = task.getResult();
                        // The flow is launched from the top activity, since a dialog fragment is
                        // not itself an activity.
                        BillingManager.getInstance().purchase(AppRouter.getInstance().getTopActivity(), skuDetails, null).continueWith(new Task.Callback<List<Purchase>>() {
                            @Override
                            public void onComplete(Task<List<Purchase>> purchaseTask) {
                                if (purchaseTask.isSucceeded()) {
                                    PurchaseAcknowledger.acknowledgePurchases(purchaseTask.getResult());
                                    TCAgent.onEvent(YunquarkApplication.getInstance(), "订阅成功");
                                    paySucceed = true;
                                    Toaster.show(R.string.pay_008);
                                    // Facebook付费
                                    FacebookTracker.logTrialStart(purchaseTask.getResult().get(0), skuDetails);
                                    // Dismissing after setting paySucceed lets the host's dismiss
                                    // listener see isPaid() as true and open Home.
                                    dismissDialog();
                                } else if (!purchaseTask.isCancelled()) {
                                    if (purchaseTask.getError() instanceof BillingResultException) {
                                        BillingResultException billingException = (BillingResultException) purchaseTask.getError();
                                        TCAgent.onEvent(YunquarkApplication.getInstance(), "订阅失败：" + billingException.getResponseCode());
                                        if (!TextUtils.isEmpty(billingException.getMessage())) {
                                            Toaster.show(billingException.getMessage());
                                        } else {
                                            Toaster.show("Google Play Error: " + billingException.getResponseCode());
                                        }
                                    } else {
                                        Toaster.show(purchaseTask.getError().getMessage());
                                        TCAgent.onEvent(YunquarkApplication.getInstance(), "订阅失败");
                                    }
                                }
                                // Recorded for every outcome; a cancellation counts as a failure.
                                CustomEvent event =
                                        new CustomEvent("支付事件-PayDialog");
                                event.putCustomAttribute("支付状态", purchaseTask.isSucceeded() ? "成功" : "失败");
                                Answers.getInstance().logCustom(event);
                            }
                        });
                    }
                }
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onPause() {
        // The ad manager exists only after the countdown has run out, so before that there is
        // nothing to pause or resume.
        if (rewardedVideoManager != null) {
            rewardedVideoManager.pauseAd(AppRouter.getInstance().getTopActivity());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (rewardedVideoManager != null) {
            rewardedVideoManager.resumeAd(AppRouter.getInstance().getTopActivity());
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no further tick runs after the dialog is destroyed.
        countdownSeconds = 0;
        handler.removeCallbacks(countdownTask);
        if (rewardedVideoManager != null) {
            rewardedVideoManager.release(AppRouter.getInstance().getTopActivity());
        }
        super.onDestroy();
    }
}
