/*
 * Shows a full-screen subscription dialog that the user cannot cancel by the usual means. The pay
 * button shows a loader, queries SKU details for the configured product id, and launches the
 * billing purchase from the top activity. A successful purchase acknowledges the purchases, sets
 * purchased, shows a toast and dismisses the dialog. Failures at either stage go to analytics and
 * a toast, while a cancelled purchase skips both. The rewarded-video manager follows the
 * fragment's pause, resume and destroy using the attached context, and it dismisses the dialog
 * once a reward is granted.
 */
package com.cloud.constellation.business.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cloud.constellation.R;
import com.cloud.constellation.ads.RewardedVideoManager;
import com.cloud.constellation.app.YunquarkApplication;
import com.cloud.constellation.business.pay.PurchaseAcknowledger;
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
import com.welnozo.openim.android.foundation.widget.BaseDialogFragment;
import com.welnozo.openim.android.foundation.widget.Toaster;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class NewPayDialog extends BaseDialogFragment {
    /**
     * Saved in onAttach for the ad lifecycle calls. It is null until the fragment is attached.
     */
    Context context;
    RewardedVideoManager rewardedVideoManager;
    LoadingDialog progressDialog;
    /**
     * Stays false until the purchase task succeeds. Callers can read it through isPurchased after
     * the dialog closes.
     */
    boolean purchased;

    public NewPayDialog() {
        super(R.layout.dialog_new_pay, 0);
        // Non-cancellable, so the dialog closes only through the dismissDialog calls in this
        // class.
        setCancelable(false);
    }

    public boolean isPurchased() {
        return purchased;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 点击事件
        view.findViewById(R.id.dialog_pay_close).setOnClickListener(this);
        view.findViewById(R.id.dlg_new_pay_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_pay_empty).setOnClickListener(this);

        // 广告加载
        if (rewardedVideoManager == null) {
            rewardedVideoManager = new RewardedVideoManager();
            rewardedVideoManager.setListener(new RewardedVideoManager.RewardListener() {
                @Override
                public void onResult(boolean rewarded) {
                    if (rewarded) {
                        dismissDialog();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause, resume and release are forwarded with the context saved in onAttach.
        if (rewardedVideoManager != null) {
            rewardedVideoManager.pauseAd(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rewardedVideoManager != null) {
            rewardedVideoManager.resumeAd(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardedVideoManager != null) {
            rewardedVideoManager.release(context);
        }
    }

    @Override
    protected void configureLayoutParams(WindowManager.LayoutParams attrs) {
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_pay_close:
                dismissDialog();
                break;
            case R.id.dlg_new_pay_btn:
                // A new loader is created on each tap. It is dismissed first thing in the SKU
                // callback, whatever the result, so it is not on screen during the purchase flow.
                progressDialog = new LoadingDialog();
                progressDialog.showDialog();

                // 订阅
                String skuId = PayConfig.getInstance().getProductPageId();
                BillingManager.getInstance().querySkuDetails(skuId).continueWith(new Task.Callback<SkuDetails>(){

                    @Override
                    public void onComplete(Task<SkuDetails> skuDetailsCallResult) {

                        if(progressDialog != null) {
                            progressDialog.dismissDialog();
                        }

                        // For a BillingResultException, the response code goes into the analytics
                        // event. The toast falls back to "Query Failed: " plus the code when the
                        // message is empty; for example, code 2 with no message shows "Query
                        // Failed: 2".
                        if(skuDetailsCallResult.isFaulted()) {
                            if(skuDetailsCallResult.getError() instanceof BillingResultException) {
                                BillingResultException billingResultException =
                                        (BillingResultException)skuDetailsCallResult.getError();
                                TCAgent.onEvent(YunquarkApplication.getInstance(), "查询sku失败：" + billingResultException.getResponseCode());
                                if(TextUtils.isEmpty(billingResultException.getMessage())) {
                                    Toaster.show("Query Failed: " + billingResultException.getResponseCode());
                                } else {
                                    Toaster.show(billingResultException.getMessage());
                                }
                            } else {
                                TCAgent.onEvent(YunquarkApplication.getInstance(), "查询sku失败");
                                Toaster.show(skuDetailsCallResult.getError().getMessage());
                            }
                        } else {
                            // The purchase starts only when the task succeeded with a non-null
                            // SkuDetails. Any other non-faulted outcome does nothing beyond
                            // closing the loader.
                            if(skuDetailsCallResult.isSucceeded() && skuDetailsCallResult.getResult() != null){
                                // The purchase is launched from AppRouter's top activity, not from
                                // this fragment's context.
                                BillingManager.getInstance().purchase(AppRouter.getInstance().getTopActivity(), skuDetailsCallResult.getResult(), null)
                                        .continueWith(new Task.Callback<List<Purchase>>() {
                                            @Override
                                            public void onComplete(Task<List<Purchase>> listCallResult) {
                                                if(listCallResult.isSucceeded()) {
                                                    // The returned purchases are acknowledged before the
                                                    // dialog is marked purchased and dismissed.
                                                    PurchaseAcknowledger.acknowledgePurchases(listCallResult.getResult());
                                                    TCAgent.onEvent(YunquarkApplication.getInstance(), "订阅成功");
                                                    purchased = true;
                                                    Toaster.show(R.string.pay_008);
                                                    dismissDialog();
                                                } else if (!listCallResult.isCancelled()) {
                                                    if(listCallResult.getError() instanceof BillingResultException) {
                                                        BillingResultException billingResultException =
                                                                (BillingResultException)listCallResult.getError();
                                                        TCAgent.onEvent(YunquarkApplication.getInstance(), "订阅失败：" + billingResultException.getResponseCode());
                                                        if(TextUtils.isEmpty(billingResultException.getMessage())) {
                                                            Toaster.show("Google Play Error: " + billingResultException.getResponseCode());
                                                        } else {
                                                            Toaster.show(billingResultException.getMessage());
                                                        }
                                                    } else {
                                                        Toaster.show(listCallResult.getError().getMessage());
                                                        TCAgent.onEvent(YunquarkApplication.getInstance(), "订阅失败");
                                                    }
                                                }

                                                // This payment-status event is logged for every
                                                // outcome, cancellation included. It records success
                                                // only when the purchase task succeeded.
                                                CustomEvent event = new CustomEvent("支付事件-" + "NewPayDialog");
                                                event.putCustomAttribute("支付状态", listCallResult.isSucceeded() ? "成功" : "失败");
                                                Answers.getInstance().logCustom(event);
                                            }
                                        });
                            }
                        }

                    }
                });
                break;
            case R.id.dialog_pay_empty:
                dismissDialog();
                break;
        }

        // The click is tracked after the base handling and the switch, for every view routed here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
