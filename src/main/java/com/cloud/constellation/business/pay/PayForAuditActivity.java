/*
 * Runs the subscription paywall: a static check decides whether the user already holds either
 * configured subscription and, if not, either shows a pay dialog in place or opens this screen,
 * while the screen itself sells the main product. On creation the screen re-queries purchases and
 * jumps to Home if a subscription exists. Otherwise the continue button drives a SKU lookup, the
 * Play purchase flow, acknowledgement and a delayed move to Home. Closing, pressing back or
 * cancelling a purchase goes through confirmExit, which first offers PayFreeDialog and then,
 * unless that dialog already closed the screen, a reward-ad dialog whose success also leads to
 * Home. The static cachedPaid and lastCheckTime are shared by checkOpen and checkPayStatus.
 */
package com.cloud.constellation.business.pay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.app.YunquarkApplication;
import com.cloud.constellation.business.home.NewPayDialog;
import com.cloud.constellation.helper.FacebookTracker;
import com.cloud.constellation.pay.PayConfig;
import com.cloud.constellation.widget.LoadingDialog;
import com.cloud.constellation.widget.RoundRectLayout;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.logging.core.DebugLog;
import com.welnozo.openim.android.foundation.AppContextHolder;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.pay.BillingManager;
import com.welnozo.openim.android.foundation.pay.BillingResultException;
import com.welnozo.openim.android.foundation.task.Task;
import com.welnozo.openim.android.foundation.task.UiExecutor;
import com.welnozo.openim.android.foundation.util.DensityUtil;
import com.welnozo.openim.android.foundation.util.ResultCallback;
import com.welnozo.openim.android.foundation.widget.Toaster;
import com.tendcloud.tenddata.TCAgent;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayForAuditActivity extends AppBaseActivity {
    ImageView payImage;
    /**
     * Set from the paySucceed extra and again when startPurchase succeeds; while true, confirmExit
     * skips the retention dialog and goes back normally.
     */
    boolean paySucceed;
    String skuId;

    private ArrayList<Integer> skuIds;
    LoadingDialog loadingDialog;
    UnlockRewardDialog adDialog;
    /**
     * Set by PayFreeDialog's result listener just before finish(); the dismiss listener reads it
     * so no reward-ad dialog is opened on a screen that is already finishing.
     */
    boolean exitRequested;
    /**
     * Read from the intent with a default of true, so routes that pass no extra, such as the one
     * checkOpen uses when payLadingPageV2 is true, count as automatic.
     */
    boolean autoCheck;
    /**
     * Covers checkPayStatus's purchase query and is dismissed when that query completes, whether
     * or not it succeeded.
     */
    LoadingDialog progressDialog;

    /**
     * Same as the four-argument form with payLadingPageV2 true, so an unpaid user sent to the pay
     * screen gets the plain route with no autoCheck extra.
     */
    public static void checkOpen(boolean autoCheck, boolean checkRemote, ResultCallback<Void> callback) {
        checkOpen(autoCheck, checkRemote, true, callback);
    }

    /**
     * Process-wide result of the last purchase check; the shortcut in checkOpen needs cachedPaid
     * true and a nonzero lastCheckTime, and checkPayStatus sets only cachedPaid, so the shortcut
     * starts only after checkOpen itself has seen a subscription.
     */
    private static boolean cachedPaid;
    private static long lastCheckTime;
    /**
     * Calls callback.onSuccess when a subscription is found or bought and onFailure(-1, null)
     * otherwise; the callback may be null. The query result picks one of three outcomes:
     * subscribed, not subscribed with an in-place NewPayDialog (checkRemote false), or not
     * subscribed with a jump to the pay screen (checkRemote true).
     */
    public static void checkOpen(boolean autoCheck, boolean checkRemote, boolean payLadingPageV2, ResultCallback<Void> callback) {
        // A confirmed paid state is reused for 10*60*1000 = 600000 ms: a call nine minutes (540000
        // ms) after the last positive check returns success without querying, while one at eleven
        // minutes queries again.
        if (cachedPaid && lastCheckTime != 0 && System.currentTimeMillis() - lastCheckTime <= 10*60*1000) {
            if (callback != null) {
                if (cachedPaid) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(-1, null);
                }
            }
            return;
        }

        // Created on every call but shown only for a user-started check (autoCheck false);
        // dismissDialog is still called on the branches below whether or not it was shown.
        final LoadingDialog loadingDialog = new LoadingDialog();
        if (!autoCheck) {
            loadingDialog.showDialog();
        }
        BillingManager.getInstance()
                .queryPurchases()
                .continueWith(new Task.Callback<Map<String, List<Purchase>>>() {
                    @Override
                    public void onComplete(Task<Map<String, List<Purchase>>> task) {
                        Map<String, List<Purchase>> purchases = task.getResult();
                        // Only a null or empty purchase map takes the not-subscribed branch below;
                        // a non-empty map is checked against both the main product id and the page
                        // product id.
                        if (purchases != null && purchases.size() > 0) {
                            List<Purchase> subscription = purchases.get(PayConfig.getInstance().getProductId());
                            List<Purchase> subscriptionPage = purchases.get(PayConfig.getInstance().getProductPageId());
                            // Either product counts, since startPurchase sells the main product
                            // and PayFreeDialog sells the page product.
                            if ((subscription != null && subscription.size() > 0) || (subscriptionPage != null && subscriptionPage.size() > 0)) {
                                // 已订阅
                                loadingDialog.dismissDialog();
                                // Stamping the time arms the ten-minute shortcut at the top of
                                // this method.
                                cachedPaid = true;
                                lastCheckTime = System.currentTimeMillis();
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                                return;
                            }
                        } else {
                            // 未订阅
                            loadingDialog.dismissDialog();
                            // Recording false leaves the shortcut disarmed, because it requires
                            // cachedPaid to be true.
                            cachedPaid = false;
                            lastCheckTime = System.currentTimeMillis();
                            if (!checkRemote) {
                                // 正常弹窗
                                final NewPayDialog payDialog = new NewPayDialog();
                                // The callback is deferred until the dialog closes, and the
                                // outcome is read from NewPayDialog.isPurchased at that moment.
                                payDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (callback != null) {
                                            if (payDialog.isPurchased()) {
                                                callback.onSuccess(null);
                                            } else {
                                                callback.onFailure(-1, null);
                                            }
                                        }
                                    }
                                });
                                payDialog.showDialog();
                            } else {
                                // Failure is reported before the pay screen opens, so the caller
                                // does not wait on any purchase made there.
                                if (callback != null) {
                                    callback.onFailure(-1, null);
                                }
                                if (payLadingPageV2) {
                                    // 跳转至新支付页面
                                    AppRouter.getInstance().open(".business.pay.PayForAudit");
                                } else {
                                    // 跳转至支付页面
                                    Intent intent = new Intent();
                                    // Carries autoCheck to onCreate, which otherwise defaults it
                                    // to true.
                                    intent.putExtra("autoCheck", autoCheck);
                                    AppRouter.getInstance().openWithIntent(".business.pay.PayForAudit", intent);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_new);
        showToolBar(false, false);
        setLayoutToStatusBar(true);
        setToolBarLayoutToStatusBar(true);
        // Starts an asynchronous query; the rest of setup still runs, and the screen only finishes
        // later if a subscription is found.
        checkPayStatus();
        autoCheck = getIntent().getBooleanExtra("autoCheck", true);
        paySucceed = getIntent().getBooleanExtra("paySucceed", false);
        setTitle("");
        initViews();
        setupAdDialog();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }
    /**
     * Unlike checkOpen, this ignores failed tasks and never shows a pay dialog; it only redirects
     * to Home and finishes when either product has a purchase, setting cachedPaid but not
     * lastCheckTime.
     */
    public void checkPayStatus(){
        progressDialog = new LoadingDialog();
        progressDialog.showDialog();
        BillingManager.getInstance()
                .queryPurchases()
                .continueWith(new Task.Callback<Map<String, List<Purchase>>>() {
                    @Override
                    public void onComplete(Task<Map<String, List<Purchase>>> task) {
                        progressDialog.dismissDialog();
                        if (task.isSucceeded()){
                            Map<String, List<Purchase>> purchases = task.getResult();

                            if (purchases != null) {
                                List<Purchase> subscription = purchases.get(PayConfig.getInstance().getProductId());
                                List<Purchase> subscriptionPage = purchases.get(PayConfig.getInstance().getProductPageId());
                                // && binds tighter than ||, so this reads as (main product bought)
                                // or (page product bought).
                                if (subscription != null && subscription.size() > 0 || subscriptionPage != null && subscriptionPage.size() > 0) {
                                    cachedPaid = true;
                                    AppRouter.getInstance().open(".business.home.Home");
                                    finish();
                                }
                            }
                        }
                    }
                });
    }
    /**
     * initRewardVideoAd is called here during onCreate, not when the dialog is shown; a successful
     * unlock opens Home and finishes this screen, a failed one only closes the dialog.
     */
    private void setupAdDialog() {
        adDialog = new UnlockRewardDialog();
        adDialog.initRewardVideoAd();
        adDialog.setUnlockListener(new UnlockRewardDialog.UnlockCallback(){
            @Override
            public void onResult(boolean success) {
                adDialog.dismissDialog();
                if (success) {
                    DebugLog.print("测试：广告关闭，进入home页面");
                    AppRouter.getInstance().open(".business.home.Home");
                    finish();
                }
            }
        });
    }

    private RoundRectLayout continueButton;
    private ImageView blockImage;
    /**
     * Kept so onDestroy can cancel the endless sweep; it stays null until the continue button's
     * first layout pass.
     */
    private ValueAnimator blockAnimator;
    private Banner bannerView;
    private ImageView arrowImage;

    private void initViews() {
        blockImage = findViewById(R.id.pay_for_audit_block);
        continueButton = findViewById(R.id.pay_for_audit_continue);
        arrowImage = findViewById(R.id.pay_for_arrow);
        // The radius is given in dp and converted to pixels, so the corners look the same on every
        // screen density.
        continueButton.setCornerRadius(DensityUtil.dp2px(8.0F));
        continueButton.setOnClickListener(this);
        findViewById(R.id.pay_for_audit_close).setOnClickListener(this);
        // Must come after continueButton is bound, since startBlockAnim reads the button's width.
        startBlockAnim(blockImage);

        // Moves from +0.2 to -0.2 of the arrow's own width with no vertical move; with REVERSE and
        // INFINITE repeat the arrow swings back and forth, 500 ms per leg.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.2f,
                Animation.RELATIVE_TO_SELF,
                -0.2f,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0
                );
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        arrowImage.startAnimation(translateAnimation);
    }

    /**
     * Reads the default display width in pixels through the application context held by
     * AppContextHolder, so it needs no activity instance.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) AppContextHolder.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Waits for a global layout because the button's width is 0 until it has been measured; the
     * listener removes itself, so the animator is built once.
     */
    public void startBlockAnim(final View view) {

        continueButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                continueButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int w = continueButton.getWidth();

                // Slides the block from offset 0 to the button's full width, e.g. 0 to 900 px on a
                // 900 px wide button, restarting at 0 every 1500 ms and slowing toward the end of
                // each sweep.
                blockAnimator = ValueAnimator.ofFloat(0, w);
                blockAnimator.setTarget(view);
                blockAnimator.setRepeatMode(ValueAnimator.RESTART);
                blockAnimator.setRepeatCount(ValueAnimator.INFINITE);
                blockAnimator.setDuration(1500);
                blockAnimator.setInterpolator(new DecelerateInterpolator());
                blockAnimator.start();
                blockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float tx = (float) animation.getAnimatedValue();
                        view.setTranslationX(tx);
                    }
                });
            }
        });
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.pay_for_audit_close:
                confirmExit();
                break;
            case R.id.pay_for_audit_continue:
                TCAgent.onEvent(YunquarkApplication.getInstance(), "支付按钮点击");
                startPurchase();
                break;
        }
        super.onViewClick(view);
    }

    /**
     * Chains two tasks: a SKU details lookup for the main product id, then the Play purchase flow
     * launched from this activity. The loading dialog covers only the lookup.
     */
    private void startPurchase() {
        skuId = PayConfig.getInstance().getProductId();
        final ArrayList<String> skuList = new ArrayList<> ();
        skuList.add(skuId);

        loadingDialog = new LoadingDialog();
        loadingDialog.showDialog();
        BillingManager.getInstance()
                .querySkuDetails(skuId).continueWith(new Task.Callback<SkuDetails>() {
            @Override
            public void onComplete(Task<SkuDetails> task) {
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog();
                }
                // A faulted lookup shows the billing message, or "Query Failed: " plus the
                // response code when that message is empty, and stops without launching a
                // purchase.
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
                // A succeeded lookup with a null result launches nothing.
                if (task.isSucceeded() && task.getResult() != null) {
                    final SkuDetails skuDetails = task.getResult();
                    BillingManager.getInstance().purchase(PayForAuditActivity.this, skuDetails, null).continueWith(new Task.Callback<List<Purchase>>() {
                        @Override
                        public void onComplete(Task<List<Purchase>> purchaseTask) {
                            if (purchaseTask.isSucceeded()) {
                                // Every purchase the flow returned is acknowledged before
                                // analytics and navigation.
                                PurchaseAcknowledger.acknowledgePurchases(purchaseTask.getResult());
                                TCAgent.onEvent(YunquarkApplication.getInstance(), "新支付页面订阅成功 ");
                                paySucceed = true;
                                Toaster.show(R.string.pay_008);
                                // Only the first purchase in the list is reported.
                                FacebookTracker.logTrialStart(purchaseTask.getResult().get(0), skuDetails);
                                // Home opens and this screen finishes 500 ms after the success
                                // toast is shown.
                                UiExecutor.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppRouter.getInstance().open(".business.home.Home");
                                        finish();
                                    }
                                }, 500);



                            } else if (!purchaseTask.isCancelled()) {
                                if (purchaseTask.getError() instanceof BillingResultException) {
                                    BillingResultException billingException = (BillingResultException) purchaseTask.getError();
                                    TCAgent.onEvent(YunquarkApplication.getInstance(), "新支付页面订阅失败：" + billingException.getResponseCode());
                                    if (!TextUtils.isEmpty(billingException.getMessage())) {
                                        Toaster.show(billingException.getMessage());
                                    } else {
                                        Toaster.show("Google Play Error: " + billingException.getResponseCode());
                                    }
                                } else {
                                    Toaster.show(purchaseTask.getError().getMessage());
                                    TCAgent.onEvent(YunquarkApplication.getInstance(), "新支付页面订阅失败");
                                }
                            } else {
                                // A cancelled Play flow is treated like the close button, so the
                                // retention dialog appears.
                                confirmExit();
                            }
                            // Logged for every outcome; a cancellation is recorded as a failure
                            // because the task did not succeed.
                            CustomEvent event =
                                    new CustomEvent("支付事件-PayForAuditActivity");
                            event.putCustomAttribute("支付状态", purchaseTask.isSucceeded() ? "成功" : "失败");
                            Answers.getInstance().logCustom(event);
                        }
                    });
                }
            }
        });


    }

    // 自动弹广告
    private void showAdDialog() {
        // Uses the UnlockRewardDialog built in setupAdDialog, so it must not run before onCreate.
        adDialog.showDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reached from the close button, the back key and a cancelled purchase. After a payment the
     * screen goes back normally; otherwise PayFreeDialog is shown, and its dismiss listener opens
     * Home if it was paid or falls through to the reward-ad dialog.
     */
    private void confirmExit() {
        if (paySucceed) {
            // super.onBackPressed is called directly because this class's own onBackPressed leads
            // back into confirmExit.
            super.onBackPressed();
            return;
        }
        PayFreeDialog dialog = new PayFreeDialog();
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog.isPaid()) {
                    // 跳转至home页面
                    AppRouter.getInstance().open(".business.home.Home");
                    finish();
                } else {
                    // If the result listener below has already run, the screen is finishing and no
                    // ad dialog is opened.
                    if (!exitRequested) {
                    showAdDialog();
                }
                }
            }
        });

        // Called only from PayFreeDialog's rewarded video after its countdown; whatever the ad
        // outcome, this screen closes.
        dialog.setResultListener(new PayFreeDialog.ResultListener() {
            @Override
            public void onResult(boolean success) {
                exitRequested = true;
                finish();
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the retention flow.
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        // loadingDialog stays null if no purchase was started.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
        if (blockAnimator != null) {
            // Cancelling stops the endless sweep, so it no longer drives the block view once the
            // screen is gone.
            blockAnimator.cancel();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected int getBackButtonResId() {
        return 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigDataUpdateEvent(PayConfig.PayConfigEvent event) {
    }


}
